/*
 * Popup choosing which defense an attack targets, using the attack's defense byte directly as the
 * index into the combo of choices built by AttackOptionsMemory.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.lf.D20PanelFactory;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CreatureAttackEditorGump_Defense extends CreatureAttackEditorGump {

	private AbstractApp _app;

	private JComboBox _comboChoices;

	public CreatureAttackEditorGump_Defense(AbstractApp app) {
		_app = app;
	}

	@Override
	protected JComponent buildContent() {
		_comboChoices = D20LF.Spcl.combo(AttackOptionsMemory.buildDefenseChoices(_app));


		try {
			byte defense = _attack.getDefense();
			// A stored value past the last choice leaves the combo's initial selection; if
			// setSelectedIndex throws, the exception is logged and the popup still opens.
			if (defense < _comboChoices.getItemCount())
				_comboChoices.setSelectedIndex(defense);
		} catch (Exception ex) {
			LoggingManager.warn(CreatureAttackEditorGump_Defense.class, "Failed to assign defense", ex);
		}

		return D20PanelFactory.labeledBeneath(_comboChoices, "Vs Defense");
	}

	@Override
	protected void commit(CreatureAttack attackOriginal) {
		attackOriginal.setDefense((byte) _comboChoices.getSelectedIndex());
	}
}
