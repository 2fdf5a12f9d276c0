/*
 * Provides one merge row per ability score, with a subclass for each ability that looks up its id
 * in the rules at run time. The row reads a score, base and modifier bundle from a template and
 * displays the score with its derived modifier. On write-back it stores only the base and the
 * modifier. If the row has a target, releasing the left mouse button over it reports an ability
 * roll that uses the modifier from the last update.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.sengent.jadvanced.event.EliteMouseAdapter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

abstract class MergeableAbility extends MergeableData<AbilityBundle> {

	private JTextField _textVal, _textMod;
	private byte _ability;
	/**
	 * Modifier computed in the last updateContent, 0 before any update; the click handler reads
	 * it.
	 */
	private int _modCalc;

	static class Str extends MergeableAbility {

		@Override
		protected byte id() {
			// If the rules lookup fails, the id stays 0 and the failure is only printed; the other
			// five abilities follow the same pattern.
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.STR");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	static class Dex extends MergeableAbility {

		@Override
		protected byte id() {
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.DEX");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	static class Con extends MergeableAbility {

		@Override
		protected byte id() {
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.CON");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	static class Int extends MergeableAbility {

		@Override
		protected byte id() {
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.INT");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	static class Wis extends MergeableAbility {

		@Override
		protected byte id() {
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.WIS");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	static class Cha extends MergeableAbility {

		@Override
		protected byte id() {
			byte retv = 0;
			try {
				retv = (Byte)Rules.getInstance().getFieldValue("Rules.Ability.CHA");
			} catch(Exception e) {
				e.printStackTrace();
			}
			return retv;
		}
	}

	// BuildContent
	@Override
	JComponent buildContent() {
		_textVal = D20LF.F.goBold(buildText());
		_textMod = buildText();
		_textMod.setColumns(3);
		_textMod.setHorizontalAlignment(SwingConstants.CENTER);

		JComponent areaR = LAF.Area.clear(new FlowLayout(FlowLayout.RIGHT, 0, 0));
		areaR.add(_textVal);
		areaR.add(_textMod);

		JComponent area = LAF.Area.clear();
		try{
			// If the rules cannot give the full name, the row is built without its label but still
			// shows its values.
			area.add(MergeableBox.buildLeftLabel((String)Rules.getInstance().invokeMethod("Rules.Ability.getFullName", Byte.valueOf(id()))), BorderLayout.CENTER);
		} catch (Exception e){
			e.printStackTrace();
		}
		area.add(areaR, BorderLayout.EAST);

		// Only rows with a target react to clicks.
		if(hasTarget()) {
			area.addMouseListener(new EliteMouseAdapter() {

				@Override
				protected void leftReleased(MouseEvent me) {
					peekApp().recognizeAbilityRoll(peekTarget(), new AbilityRoll(id(), _modCalc));
				}
			});
		}

		return area;
	}

	/**
	 * Read-only, borderless, non-opaque and right aligned; the modifier field is then set to 3
	 * columns and centred.
	 */
	private static JTextField buildText() {
		JTextField text = LAF.Text.field(2);
		text.setEditable(false);
		text.setHorizontalAlignment(SwingConstants.RIGHT);
		text.setBorder(null);
		text.setOpaque(false);

		return text;
	}

	protected abstract byte id();

	// Utilities

	private static String withStar(int num, boolean star) {
		String numWithStar = Integer.toString(num);
		if(star)
			numWithStar = '*' + numWithStar;
		return numWithStar;
	}

	@Override
	void updateContent(AbilityBundle data) {
		//treat -127 and + 127 to indicate a dash value
		_ability = data._val;
		// Example: value 14 with base 12 shows "*14", a value equal to its base shows plain, and
		// 127 or -127 shows a blank.
		_textVal.setText(_ability != -127 && _ability != 127 ? withStar(_ability, data._val != data._base) : " ");
		
		// The modifier is computed even for the dash values, and clicks use it, but it is shown
		// only for real scores: 2 shows "+2", 0 shows "+0" and -1 shows "-1".
		_modCalc = CreatureTemplate.getMod(_ability);
		String mod;
		if (_ability != -127 && _ability != 127){
			mod = Integer.toString(_modCalc);
			if(_modCalc >= 0)
				mod = '+' + mod;
		} else {
			mod = "";
		}
		_textMod.setText(mod);
	}

	@Override
	final AbilityBundle peekData(CreatureTemplate template) {
		byte id = id();
		return new AbilityBundle(template.getAbilityScore(id), template.getAbilityScoreBase(id), template.getAbilityScoreMods(id));
	}

	@Override
	final void pokeData(CreatureTemplate template, AbilityBundle data) {
		// The total score is not written back; only the base, with the flag true, and the
		// modifiers are stored.
		template.setAbilityScoreBase(id(), data._base, true);
		template.setAbilityScoreMods(id(), data._mod);
	}
}
