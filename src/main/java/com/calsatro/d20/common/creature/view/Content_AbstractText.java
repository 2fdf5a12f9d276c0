/*
 * Wraps one creature text in a scrolled text area, editable or not. Subclasses read the text
 * through accessText and write it through assignText, and refresh and commit move the whole text
 * between the two.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;

import javax.swing.JTextArea;

/**
 * A sheet part around one free text of the creature, such as its notes. Subclasses say which text
 * it is and may add fields below it.
 */
public abstract class Content_AbstractText extends AbstractCreatureContent {
	private static final long serialVersionUID = 3215004779087318221L;

	private final JTextArea _text;

	public Content_AbstractText(AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		// accessText runs here inside the superclass constructor, before subclass fields are
		// initialized, so overrides must not rely on them.
		_text = D20LF.T.info(accessText(), 14);
		_text.setEditable(editable);
		_text.setOpaque(true);
		_text.setRows(4);
		setLayout(new BorderLayout());
		add(D20LF.Spcl.sPane(_text), BorderLayout.CENTER);
	}

	protected abstract String accessText();

	protected abstract void assignText(CreatureTemplate template, String text);

	@Override
	public void refresh() {
		_text.setText(accessText());
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		assignText(creature.getTemplate(), _text.getText());
	}
}
