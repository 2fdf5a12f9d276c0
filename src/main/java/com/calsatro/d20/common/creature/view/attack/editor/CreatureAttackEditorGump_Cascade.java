/*
 * Popup that switches an attack between a single attack and secondary attacks, using two radio
 * buttons seeded from the working copy.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.CreatureAttack;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class CreatureAttackEditorGump_Cascade extends CreatureAttackEditorGump {

	private JRadioButton _radioNo;
	private JRadioButton _radioYes;

	@Override
	protected JComponent buildContent() {
		_radioNo = D20LF.Bttn.radio("Single attack");
		_radioYes = D20LF.Bttn.radio("Secondary attacks");

		// Grouping plus the if/else below leaves exactly one button selected, so commit reads only
		// _radioYes.
		ButtonGroup group = new ButtonGroup();
		group.add(_radioNo);
		group.add(_radioYes);

		if(_attack.isAttackCascading())
			_radioYes.setSelected(true);
		else
			_radioNo.setSelected(true);

		JComponent area = Box.createVerticalBox();
		area.add(_radioNo);
		area.add(_radioYes);

		return area;
	}

	@Override
	protected void commit(CreatureAttack attackOriginal) {
		attackOriginal.setAttackCascading(_radioYes.isSelected());
	}
}
