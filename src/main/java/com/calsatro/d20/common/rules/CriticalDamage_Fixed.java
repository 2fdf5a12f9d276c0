/*
 * Critical-damage rule with one non-negative threshold: a creature is dead once its hit points
 * fall to minus that value. The threshold is edited in a text field confirmed by an OK action, and
 * listeners are notified only when the input is accepted.
 */
package com.calsatro.d20.common.rules;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.D20TextFieldWithOK;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class CriticalDamage_Fixed extends CriticalDamageRule
{
	private static final long serialVersionUID = 1756136731054308949L;
	public static final String NAME 	= "Fixed";
	private int _value = 10;

	public int getValue() {
		return this._value;
	}

	public void setValue(final int value) {
		// Negative values are clamped to 0 instead of rejected.
		if(value < 0)
			this._value = 0;
		else
			this._value = value;
	}

	@Override
	public DeathCondition resolve(AbstractApp<?> app, final int resultingHP, final CreatureTemplate ctr)
	{
		if(resultingHP > 0)
			return DeathCondition.Alive; 

		// With a value of 10, HP 0 is Disabled, HP -9 is Dying (Disabled with Diehard), and HP -10
		// is Dead. A value of 0 makes HP 0 Dead.
		if(resultingHP == 0)
			return this._value != 0? DeathCondition.Disabled : DeathCondition.Dead;
		else if(resultingHP > -this._value)
			return ctr.getFeats().hasFeat_Diehard() ? DeathCondition.Disabled : DeathCondition.Dying;
		else
			return DeathCondition.Dead;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected JComponent buildContent()
	{
        final JTextField text = D20LF.T.fieldNonNegInt(Integer.toString(this._value), 14);
        text.setToolTipText("Set any value >= 0");

		final JComponent area = LAF.Area.clear();
		// The "-" label to the left shows the value as a negative hit-point limit.
		area.add(LAF.Label.common("-"), BorderLayout.WEST);

		class OKAction extends AbstractAction
		{
			@Override
			public void actionPerformed(final ActionEvent ae)
			{
				final String input = text.getText();
				// Non-numeric input makes parseInt throw, and negatives are rejected by a
				// deliberate throw. Both cases beep, show an error and restore the last accepted
				// value, so _value changes and the listener fires only on valid input.
				try
				{
					final int parsed = Integer.parseInt(input);
					if(parsed < 0)
						throw new RuntimeException(); //can do domain-specific exception, but it's just here to show it's not approved
					
					_value = parsed;
					notifyListener();
				}
				catch(final Exception e)
				{
					D20Sound.beep();
					D20LF.Dlg.showError(text, "Value must be >= 0");
					text.setText(Integer.toString(_value));
				}
				
			}
		}

		area.add(new D20TextFieldWithOK(text, new OKAction()), BorderLayout.CENTER);
		return area;
	}
}
