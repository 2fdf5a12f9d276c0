/*
 * Popup choosing which ability adds to hit and which adds to damage. Ability names and the none
 * code come from Rules by reflection. The combos put the none label at index 0 and shift every
 * ability up by one, and commitCombo undoes that shift.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CreatureAttackEditorGump_Type extends CreatureAttackEditorGump {
	
	private JComboBox _comboAbilToHit;

	private JComboBox _comboAbilToDmg;
	
	/**
	 * Static, so they are reloaded on every buildContent and shared by all instances; commitCombo
	 * reads NONE.
	 */
	private static String[] NAMES;
	private static byte NONE;

	@Override
	protected JComponent buildContent() {
		byte abilToHit = _attack.getAbilityToHit();
		byte abilToDamage = _attack.getAbilityToDamage();
		
		String none = "None";
		
		try{
			NAMES= (String[])Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
			NONE = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.NONE");
			none = (String)Rules.getInstance().invokeMethod("Rules.Ability.getName", NONE);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String[] abilities = new String[NAMES.length+1];
		
		System.arraycopy(NAMES,0,abilities,1,NAMES.length);

		abilities[0] = none;
		
		
		_comboAbilToHit = D20LF.Spcl.combo(abilities);
		_comboAbilToDmg = D20LF.Spcl.combo(abilities);
		
		// Stored ability 2 selects combo index 3; NONE or a value at or past NAMES.length leaves
		// the initial selection.
		if(abilToHit != NONE && abilToHit < NAMES.length)
			_comboAbilToHit.setSelectedIndex(abilToHit+1);
			
		if(abilToDamage != NONE && abilToDamage < NAMES.length)
			_comboAbilToDmg.setSelectedIndex(abilToDamage+1);

		String[] texts = new String[]{"To Hit", "To Dmg"};
		JComponent[] content = new JComponent[]{_comboAbilToHit, _comboAbilToDmg};

		return D20LF.Pnl.labeled(texts, content);
	}
	
	@Override
	protected void commit(CreatureAttack attackOriginal) {
		attackOriginal.setAbilityToHit(commitCombo(_comboAbilToHit));
		attackOriginal.setAbilityToDamage(commitCombo(_comboAbilToDmg));
	}
	
	private byte commitCombo(JComboBox combo){
		int selected = combo.getSelectedIndex();
		// Index 0 maps back to NONE, and index 3 maps back to ability 2.
		if(selected == 0)
			return NONE;
		else {
			return (byte)(selected-1);
		}
	}
}
