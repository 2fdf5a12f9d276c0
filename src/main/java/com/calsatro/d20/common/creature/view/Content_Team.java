/*
 * Edits a creature's team as a combo box index: the stored team number selects the item, and
 * commit writes the selected index back as a byte.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComboBox;

public class Content_Team extends AbstractCreatureContent {
	private static final long serialVersionUID = 792586000450303151L;

	private JComboBox _comboTeam=D20LF.Spcl. comboTeam();
	
	public Content_Team(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		// The team value is used directly as an item index; JComboBox throws
		// IllegalArgumentException if it is out of range.
		_comboTeam.setSelectedIndex(template.getTemplate().getTeam());

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_comboTeam, "Team"), BorderLayout.CENTER);
		_comboTeam.setEnabled(editable);
	}

	@Override
	public void refresh() {
		_comboTeam.setSelectedIndex(accessCreature().getTemplate().getTeam());
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		// With nothing selected the index is -1, which is stored as byte -1.
		template.getTemplate().setTeam((byte)_comboTeam.getSelectedIndex());
	}
}
