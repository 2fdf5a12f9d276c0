/*
 * Adds a single-line GM annotation field below the notes text of Content_AbstractText. The main GM
 * notes are read and stored through the accessText and assignText hooks, and the annotation is
 * reloaded by refresh and written by commit.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_GMNotes extends Content_AbstractText{
	private static final long serialVersionUID = 395094756916293898L;
	
	private final JTextField _textGMQuickNotes;

	public Content_GMNotes(AbstractApp<?> app, AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);
		
		_textGMQuickNotes = D20LF.T.field(accessCreature().getTemplate().getGMQuickNotes(), 14);
		
		refresh(template.getTemplate());
		
		add(D20LF.Pnl.labeled("GM Annotation", _textGMQuickNotes), BorderLayout.SOUTH);
	}
	
	/**
	 * Supplies the main notes text for the superclass from the creature's template.
	 */
	protected String accessText() {
		return accessCreature().getTemplate().getGMNotes();
	}
	
	/**
	 * Stores the main notes text the superclass passes in.
	 */
	protected void assignText(CreatureTemplate template, String text) {
		template.setGMNotes(text);
	}

	public void refresh() {
		super.refresh();

		refresh(accessCreature().getTemplate());
	}
	
	private void refresh(CreatureTemplate template) {
		_textGMQuickNotes.setText(template.getGMQuickNotes());
	}
	
	public void commit(AbstractCreatureInPlay template) {
		super.commit(template);

		// The annotation is trimmed before it is stored.
		template.getTemplate().setGMQuickNotes(_textGMQuickNotes.getText().trim());
	}
}
