/*
 * Decides a creature's condition by how far its hit points have fallen below zero, compared with a
 * fixed depth, and provides a field for editing that depth. Positive hp gives Alive and zero gives
 * Disabled. Below zero the creature is Dying, or Disabled with the Diehard feat, while hp is above
 * minus the value, and Dead from there down. Validated edits are stored and reported through
 * notifyListener.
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

public class DeathCondition_Fixed extends DeathConditionRule {
    private static final long serialVersionUID = 1756136731054308949L;

    public static final String NAME = "-Value";
    /**
     * Depth below zero, never negative; with the default 10, hp -9 still counts as Dying and hp
     * -10 as Dead.
     */
    private int _value = 10;

    public int getValue() {
        return _value;
    }

    public void setValue(int value) {
        // Negative input is clamped to zero instead of being rejected.
        if (value < 0)
            _value = 0;
        else
            _value = value;
    }


    @Override
    public DeathCondition resolve(AbstractApp<?> app, int hp, CreatureTemplate ctr) {
        if (hp > 0)
            return DeathCondition.Alive;
        // With a depth of zero there is no margin, so hp 0 is Dead and every negative hp is Dead
        // too.
        if (hp == 0)
            return (_value != 0) ? DeathCondition.Disabled : DeathCondition.Dead;

        if (hp > -_value)
            return ctr.getFeats().hasFeat_Diehard() ? DeathCondition.Disabled : DeathCondition.Dying;
        else
            return DeathCondition.Dead;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    protected JComponent buildContent() {
        final JTextField text = D20LF.T.fieldNonNegInt(Integer.toString(_value), 14);
        text.setToolTipText("Set any value >= 0");

        class OKAction extends AbstractAction {
            @Override
            public void actionPerformed(ActionEvent ae) {
                String input = text.getText();
                //Validate
                try {
                    int inputVal = Integer.parseInt(input);
                    // A negative number throws so it lands in the same catch as a parse failure,
                    // which beeps, shows the error and restores the last accepted value.
                    if (inputVal < 0)
                        throw new RuntimeException();

                    _value = inputVal;
                    notifyListener();
                } catch (Exception e) {
                    D20Sound.beep();
                    D20LF.Dlg.showError(text, "Value must be >= 0");
                    text.setText(Integer.toString(_value));
                }
            }

        }

        JComponent area = LAF.Area.clear();
        // The minus label marks the entered depth as a negative hp.
        area.add(LAF.Label.common("-"), BorderLayout.WEST);
        area.add(new D20TextFieldWithOK(text, new OKAction()), BorderLayout.CENTER);
        return area;
    }
}
