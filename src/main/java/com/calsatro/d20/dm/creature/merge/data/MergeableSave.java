/*
 * Shows one labeled saving throw value per save index, with six final subclasses fixing indexes 0
 * through 5. The caption comes from the rules' Save.getFullName for that index. Clicking the value
 * of an entry that has a target sends a SavingThrow with the last shown value to the app's saving
 * throw listener for that target.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.dice.SavingThrow;

import javax.swing.JLabel;

abstract
class MergeableSave
extends MergeableLabeledValue<Byte> {

	/**
	 * Last value passed to updateContent, kept for doClick.
	 */
	private Byte _data;

	static final class SaveZero
	extends MergeableSave {

		@Override
		protected byte id() {
			return 0;
		}

	}

	static final class SaveOne
	extends MergeableSave {

		@Override
		protected byte id() {
			return 1;
		}

	}

	static final class SaveTwo
	extends MergeableSave {

		@Override
		protected byte id() {
			return 2;
		}

	}

	static final class SaveThree
	extends MergeableSave {

		@Override
		protected byte id() {
			return 3;
		}

	}

	static final class SaveFour
	extends MergeableSave {

		@Override
		protected byte id() {
			return 4;
		}

	}

	static final class SaveFive
	extends MergeableSave {

		@Override
		protected byte id() {
			return 5;
		}

	}

	protected abstract byte id();

	@Override
	protected String peekLabelText() {
		// A failed rules call leaves the caption as a single quote.
		String retv = "'";
		try {
			retv = (String) Rules.getInstance().invokeMethod("Rules.Save.getFullName", id());
		} catch (Exception fault) { }

		return retv;
	}

	@Override
	protected void updateContentMore(JLabel label, Byte data) {
		this._data = data;
	}

	@Override
	Byte peekData(CreatureTemplate template) {
		byte retv = template.getSave(id());
		// -127 and 127 mark a save without a value
		if (retv == -127 || retv == Byte.MAX_VALUE)
			return null;

		// A null result makes updateContent skip the label update for this entry.
		return retv;
	}

	@Override
	void pokeData(CreatureTemplate template, Byte data) {
		template.setSave(id(), data);
	}

	@Override
	protected void doClick() {
		String name = "'";
		try {
			name = (String) Rules.getInstance().invokeMethod("Rules.Save.getFullName", id());
		} catch (Exception e) {
			e.printStackTrace();
		}

		SavingThrow save = new SavingThrow(name, this._data.byteValue());
		peekApp().useAsSavingThrowListener(peekTarget()).recognizeSavingThrow(save);
	}

}
