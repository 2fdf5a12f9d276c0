/*
 * Adds a one-line annotation field under the notes text that Content_AbstractText manages through
 * accessText and assignText. refresh and commit first run the superclass step for the notes, then
 * handle the annotation, which is saved as the template's quick notes.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_Notes extends Content_AbstractText{
	
	private static final long serialVersionUID=-4878014991261891062L;
	private final JTextField _textQuickNotes;
	public Content_Notes(AbstractApp<?> app, AbstractCreatureInPlay template, boolean editable){
		super(template, editable);
		_textQuickNotes = D20LF.T.field(accessCreature().getTemplate().getQuickNotes(), 14);

		// This fill repeats the initial text passed to the field above.
		refresh(template.getTemplate());

		add(D20LF.Pnl.labeled(" Annotation", _textQuickNotes), BorderLayout.SOUTH);
	}
	
	protected String accessText(){
		return accessCreature().getTemplate().getNotes();
	}
	
	/**
	 * The superclass's commit calls this to store the main notes text.
	 */
	protected void assignText(CreatureTemplate template, String text){
		template.setNotes(text);
	}
	
	public void refresh(){
		super.refresh();
		
		refresh(accessCreature().getTemplate());
	}
	
	private void refresh(CreatureTemplate template){
		_textQuickNotes.setText(template.getQuickNotes());
	}
	
	public void commit(AbstractCreatureInPlay template){
		super.commit(template);
		
		// Quick notes are trimmed before they are saved.
		template.getTemplate().setQuickNotes(_textQuickNotes.getText().trim());
	}
}
