/*
 * Critical-damage rule that compares negative hit points against one of the creature's ability
 * scores. The ability is chosen in a combo box and defaults to the rules' CON ID.
 */
package com.calsatro.d20.common.rules;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CriticalDamage_Ability extends CriticalDamageRule
{
	private static final long serialVersionUID = 4336858982421641422L;
	public static final String NAME			= "Ability";
	/**
	 * This value remains only if the CON lookup in the constructor throws.
	 */
	private byte _ability	= 2;
	
	public CriticalDamage_Ability()
	{
		try
		{
			this._ability = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.CON");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public byte getAbility()
	{
		return this._ability;
	}
	
	/**
	 * An ID is accepted only if it appears in "Rules.Ability.IDS". If that lookup fails the array
	 * stays empty, so every ID is rejected and the rule falls back to CON, or to 2 when that
	 * lookup also fails.
	 */
	public void setAbility(final byte ability)
	{
		byte[] IDS = new byte[0];
		try
		{
			IDS = (byte[]) Rules.getInstance().getFieldValue("Rules.Ability.IDS");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		for(final byte valid : IDS)
			if(valid == ability)
			{
				this._ability = ability;
				return;
			}
		
		LoggingManager.severe(CriticalDamage_Ability.class, "Prevented illegal ability ID: "+ability);
		this._ability = 2;
		try
		{
			this._ability = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.CON");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public DeathCondition resolve(AbstractApp<?> app, final int resultingHP, final CreatureTemplate ctr)
	{
		// Example with a score of 14: HP 0 is Disabled, and HP -5 is Dying, or Disabled with
		// Diehard, because -5 > -14. HP -14 is Dead.
		if(resultingHP > 0)
			return DeathCondition.Alive;
		
		final byte ability = ctr.getAbilityScore(this._ability);
		// A score of -127 or Byte.MAX_VALUE counts as Dead before the hit points are checked.
		if( ability == -127 || ability == Byte.MAX_VALUE )
			return DeathCondition.Dead;
		
		if(resultingHP == 0)
			return DeathCondition.Disabled;
		else if(resultingHP > -ability)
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
		String[] NAMES = new String[0];
		try
		{
			NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e1)
		{
			e1.printStackTrace();
		}
		// The combo lists the rules' ability names and preselects the current ability by name. If
		// the name lookup fails it selects the empty string.
		final JComboBox comboAbilities = D20LF.Spcl.combo(NAMES);

		String ability = "";
		try
		{
			ability = (String) Rules.getInstance().invokeMethod("Rules.Ability.getName", this._ability);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		comboAbilities.setSelectedItem(ability);
		
		class SelectionAction implements ActionListener
		{
			@Override
			public void actionPerformed(ActionEvent ae)
			{
				// Stores the selected index as the ability ID, so the order of
				// "Rules.Ability.NAMES" must match the IDs.
				_ability = (byte) comboAbilities.getSelectedIndex();
				notifyListener();
			}
		}
		
		comboAbilities.addActionListener(new SelectionAction());
		
		return comboAbilities;
	}
}
