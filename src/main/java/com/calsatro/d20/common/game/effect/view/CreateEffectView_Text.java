/*
 * Builds an editable, scrollable text area for one text of an effect's modifiers and moves that
 * text between the area and the model. initialize must run first, because commit and
 * conformTo(model) do nothing until it has created the area. Subclasses supply accessText to read
 * the text and conformTo(model, text) to write it back.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.effect.EffectModifiers;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
 * An effect subview that edits one text of the effect, such as its description. Subclasses say
 * which text it is.
 */
public abstract class CreateEffectView_Text implements CreateEffectView_Abstract {

	/**
	 * Stays null until initialize runs; both commit and conformTo(model) test for that.
	 */
	private JTextArea _text;

	/**
	 * Writes the edited text into the model.
	 */
	protected abstract void conformTo(EffectModifiers model, String text);

	/**
	 * The text of the model this view edits.
	 */
	protected abstract String accessText(EffectModifiers model);

	@Override
	public JComponent initialize(AbstractApp<?> app, EffectModifiers model, boolean wide) {
		_text = D20LF.T.info(valueOf(model), 14);
		_text.setEditable(true);
		JScrollPane sPane = LAF.Area.sPane(_text, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		// Wide layouts get 360 pixels of width, narrow ones 200; the height is 110 either way.
		sPane.setPreferredSize(new Dimension(wide ? 360 : 200, 110));
		return sPane;
	}

	@Override
	public void commit(EffectModifiers model) {
		if (null != _text)
			conformTo(model, _text.getText());
	}

	@Override
	public void conformTo(EffectModifiers model) {
		if (null != _text)
			_text.setText(valueOf(model));
	}

	private String valueOf(EffectModifiers model) {
		String text = accessText(model);
		// A model with no text shows an empty area instead of passing null to the text component.
		return null == text ? "" : text;
	}
}
