/*
 * Popup picking an attack style, shown under the MULTIPLIER label, from a fixed list of nine style
 * objects. The working copy's style preselects the matching entry, and commit stores the chosen
 * one on the original.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_1Hand;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_2Hand;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Bow;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Bullet;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Crossbow;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_OffHand;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Ray;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Thrown;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyle_Touch;
import com.calsatro.d20.common.lf.D20PanelFactory;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class CreatureAttackEditorGump_Multiplier extends CreatureAttackEditorGump {

	/**
	 * Static, and shared by every popup and every attack given one of these styles, since commit
	 * passes the array element itself to setStyle.
	 */
	private static final CreatureAttackStyle[] STYLES = new CreatureAttackStyle[] { new CreatureAttackStyle_1Hand(),
			new CreatureAttackStyle_2Hand(), new CreatureAttackStyle_OffHand(), new CreatureAttackStyle_Bow(),
			new CreatureAttackStyle_Bullet(), new CreatureAttackStyle_Crossbow(), new CreatureAttackStyle_Thrown(),
			new CreatureAttackStyle_Touch(), new CreatureAttackStyle_Ray() };

	private JComboBox _comboChoices;

	@Override
	protected JComponent buildContent() {
		_comboChoices = D20LF.Spcl.combo(STYLES);

		CreatureAttackStyle style = _attack.getStyle();
		// Matches with equals, so the stored style need not be the same object as the array entry;
		// if none matches, the combo keeps its initial selection.
		for (int a = 0; a < STYLES.length; a++) {
			if (style.equals(STYLES[a])) {
				_comboChoices.setSelectedIndex(a);
				break;
			}
		}

		return D20PanelFactory.labeledBeneath(_comboChoices, "MULTIPLIER");
	}

	@Override
	protected void commit(CreatureAttack attackOriginal) {
		attackOriginal.setStyle((CreatureAttackStyle) _comboChoices.getSelectedItem());
	}
}
