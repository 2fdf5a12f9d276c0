package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_Rules extends Content_AbstractText {
	private final JTextField _textRules;

	public Content_Rules(AbstractApp<?> app, AbstractCreatureInPlay template, boolean editable) {
		super(template,editable);

		// The field starts with the notes. The refresh below sets them again.
		_textRules = D20LF.T.field( accessCreature().getTemplate().getRulesNotes(), 14 );
		
		refresh( template.getTemplate() );

        add(D20LF.Pnl.labeled(" Rules Notes", _textRules), BorderLayout.SOUTH);
    }

	@Override
	protected String accessText() {
		return accessCreature().getTemplate().getRulesNotes();
	}

	@Override
	protected void assignText( CreatureTemplate template, String text ) {
		template.setRulesNotes( text );
	}
	
	public void refresh() {
		// The inherited text area and the single-line field both show the rules notes, so both are
		// reset.
		super.refresh();
		refresh( accessCreature().getTemplate() );
	}

	private void refresh( CreatureTemplate template ) {
		_textRules.setText( template.getRulesNotes() );
	}

	public void commit( AbstractCreatureInPlay template ) {
		String previous = template.getTemplate().getRulesNotes();
		super.commit(template);
		
		// Written after super.commit only when the field was edited, so the field's trimmed text
		// replaces the rules notes that call stored only then. The field shows line breaks as
		// spaces, so the stored notes are compared the same way.
		String fieldText = _textRules.getText().trim();
		if ( previous == null ? !fieldText.isEmpty() : !fieldText.equals( previous.replace( '\n', ' ' ).trim() ) ) {
			template.getTemplate().setRulesNotes(fieldText);
		}
	}
}
