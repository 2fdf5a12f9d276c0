/*
 * Edits a creature's experience points as free text in a five-column field, and stores the trimmed
 * text on commit.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_XP extends AbstractCreatureContent {
	private static final long serialVersionUID = -4745963806719400805L;

	private JTextField _xp = D20LF.L.creatureEditField("", 5);
	
	public Content_XP(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		_xp.setText(String.valueOf(template.getTemplate().getExperiencePoints()));
		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_xp, "XP"), BorderLayout.CENTER);
		_xp.setEditable(editable);
	}

	/**
	 * Forwards focus to the text field, so focusing this panel puts the caret in the XP field.
	 */
	public void requestFocus() {
		_xp.requestFocus();
	}

	@Override
	public void refresh() {
		_xp.setText(accessCreature().getTemplate().getExperiencePoints());
	}

	@Override
	public void commit(AbstractCreatureInPlay template) {
		// Stored as typed, minus surrounding spaces, with no numeric check here.
		template.getTemplate().setExperiencePoints(_xp.getText().trim());
	}
}
