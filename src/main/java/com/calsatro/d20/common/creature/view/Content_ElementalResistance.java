/*
 * Shows one row per energy listed by CreatureElementalResistance.fetchER, with an amount field and
 * immunity and vulnerability boxes. update and refresh fill the rows from the template's
 * resistance models, found by energy name, and commit writes them back the same way.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.ResistanceModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The resistance of a creature to each energy of the rules: an amount, immunity and
 * vulnerability.
 */
public class Content_ElementalResistance extends AbstractCreatureContent {
	private static final long serialVersionUID = 6047768941564226010L;

	/**
	 * Read once per sheet; the three arrays are sized from it, so index i means the same energy in
	 * each.
	 */
	private final List<String> _energies = CreatureElementalResistance.fetchER();

	private final JTextField[] _textResistance = new JTextField[_energies.size()];

	private final JCheckBox[] _checkImmune = new JCheckBox[_energies.size()];

	private final JCheckBox[] _checkVulnerable = new JCheckBox[_energies.size()];

	public Content_ElementalResistance(AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);

		// Four columns: a header row of a blank cell and three captions, then label, amount and
		// the two boxes for each energy, added in that order.
		JPanel area = new JPanel(new GridLayout(0, 4, 4, 0));
		area.setOpaque(false);
		area.add(D20LF.L.labelCommon("", 12));
		area.add(D20LF.L.labelCommon("Resist", 12));
		area.add(D20LF.L.labelCommon("Immune", 12));
		area.add(D20LF.L.labelCommon("Vulnerable", 12));
		for (int i = 0; i < _energies.size(); i++) {
			_textResistance[i] = D20LF.T.fieldNonNegInt("0", 12);
			_textResistance[i].setColumns(2);
			_textResistance[i].setEditable(editable);
			_checkImmune[i] = new JCheckBox();
			_checkImmune[i].setEnabled(editable);
			_checkImmune[i].setOpaque(false);
			_checkVulnerable[i] = new JCheckBox();
			_checkVulnerable[i].setEnabled(editable);
			_checkVulnerable[i].setOpaque(false);
			JLabel label = D20LF.L.labelCommon(_energies.get(i), 12);
			area.add(label);
			area.add(_textResistance[i]);
			area.add(_checkImmune[i]);
			area.add(_checkVulnerable[i]);
		}

		update();

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(area, "Energy Resistance"), BorderLayout.CENTER);
	}

	/**
	 * Shows the creature's resistances again, as after features changed them.
	 */
	public void update() {
		CreatureElementalResistance er = accessCreature().getTemplate().getER();
		for (int i = 0; i < _energies.size(); i++) {
			// Each energy is looked up by name, so the list order only sets the display order.
			ResistanceModel model = er.accessResistance(_energies.get(i));
			_textResistance[i].setText(Integer.toString(model.getResistance()));
			_checkImmune[i].setSelected(model.isImmunity());
			_checkVulnerable[i].setSelected(model.isVulnerability());
		}
	}

	@Override
	public void refresh() {
		update();
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		CreatureElementalResistance er = creature.getTemplate().getER();
		for (int i = 0; i < _energies.size(); i++) {
			ResistanceModel model = er.accessResistance(_energies.get(i));
			int resistance;
			try {
				resistance = Integer.parseInt(_textResistance[i].getText().trim());
			} catch (NumberFormatException nfe) {
				// Unparsable text stores 0.
				resistance = 0;
			}
			model.setResistance(resistance);
			// The resist flag follows the amount: 5 sets it and 0 clears it.
			model.setResist(resistance > 0);
			// Immunity and vulnerability are taken independently, so both may be set at once.
			model.setImmunity(_checkImmune[i].isSelected());
			model.setVulnerability(_checkVulnerable[i].isSelected());
		}
	}
}
