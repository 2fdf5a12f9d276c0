/*
 * Gives every styled token one rendering path for both panes. render looks up, or creates, the
 * token's named style in the pane's document and appends the token's insert text at the end in
 * that style. Subclasses supply the name, the attributes, the text and the warning for a failed
 * insert. A style is built once per name per document, so its attributes stay fixed until
 * clearStyles removes it.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.options.dice.CoreDiceResultsPane;
import com.calsatro.d20.common.util.ImageProvider;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyledDocument;

/**
 * A token written into either log pane as one run in its own named style, which is built on the
 * pane's standard style the first time a document needs it.
 */
public abstract class GameLogEntryToken_Styled extends GameLogEntryToken_Abstract {
	private static final long serialVersionUID = 1L;

	protected abstract String defineStyleName();

	/**
	 * Gives the token's new style its attributes, such as colour or icon.
	 */
	protected abstract void styleNew(Style style, ImageProvider provider);

	/**
	 * What is inserted: an icon style shows one space as its icon.
	 */
	protected abstract String defineInsertText();

	protected abstract void warnInsertFailed(BadLocationException ble);

	private Style buildStyle(StyledDocument doc, ImageProvider provider, String standardStyle) {
		Style style = doc.getStyle(defineStyleName());
		// styleNew runs only when the name is new to this document. Later tokens with the same
		// name reuse the style as it was first built.
		if (null == style) {
			style = doc.addStyle(defineStyleName(), doc.getStyle(standardStyle));
			styleNew(style, provider);
		}
		return style;
	}

	private void render(StyledDocument doc, ImageProvider provider, String standardStyle) {
		try {
			// Always appends at the document's end, so tokens appear in the order they are
			// rendered.
			doc.insertString(doc.getLength(), defineInsertText(), buildStyle(doc, provider, standardStyle));
		} catch (BadLocationException ble) {
			// A failed insert is logged through the subclass and does not reach the caller.
			warnInsertFailed(ble);
		}
	}

	@Override
	public void render(EnhancedGameLogPane view) {
		render(view.getDocument(), view.getImageProvider(), EnhancedGameLogPane.STANDARD_STYLE);
	}

	@Override
	public Style buildStyle(EnhancedGameLogPane view) {
		return buildStyle(view.getDocument(), view.getImageProvider(), EnhancedGameLogPane.STANDARD_STYLE);
	}

	@Override
	public void clearStyles(EnhancedGameLogPane view) {
		// Removing the name makes the next render or buildStyle in this document call styleNew
		// again.
		view.getDocument().removeStyle(defineStyleName());
	}

	@Override
	public void render(CoreDiceResultsPane view) {
		render(view.getDocument(), view.getImageProvider(), CoreDiceResultsPane.STANDARD_STYLE);
	}

	@Override
	public Style buildStyle(CoreDiceResultsPane view) {
		return buildStyle(view.getDocument(), view.getImageProvider(), CoreDiceResultsPane.STANDARD_STYLE);
	}

	@Override
	public void clearStyles(CoreDiceResultsPane view) {
		view.getDocument().removeStyle(defineStyleName());
	}
}
