/*
 * A plain run of text in one of the log colours, at a multiple of a 12 point base size. styleNew
 * sets its colour, size and boldness, and the string forms give the text raw or HTML-escaped for
 * the log file.
 */
package com.calsatro.d20.common.gamelog;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.ImageProvider;

import java.awt.Dimension;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

/**
 * Token used to display text at a scale of the pane's font and in one of the log colours.
 * 
 * This is a "LOG TOKEN".
 */
public class GameLogEntryToken_Text extends GameLogEntryToken_Styled {
	private static final long serialVersionUID = 2170435870327311925L;

	/**
	 * Base font size that the scale multiplies; 1.0 gives the standard 12 point text.
	 */
	private static final float BASE_SIZE = 12.0f;

	private final String _text;
	private final float _scale;
	private final GameLogColors _color;

	public GameLogEntryToken_Text(String text) {
		this(text, 1.0f, GameLogColors.STANDARD);
	}

	public GameLogEntryToken_Text(String text, GameLogColors color) {
		this(text, 1.0f, color);
	}

	/**
	 * A null text is kept as an empty string and a null colour as STANDARD.
	 */
	public GameLogEntryToken_Text(String text, float scale, GameLogColors color) {
		_text = null == text ? "" : text;
		_scale = scale;
		_color = null == color ? GameLogColors.STANDARD : color;
	}

	public String getText() {
		return _text;
	}

	public float getScale() {
		return _scale;
	}

	public GameLogColors getColor() {
		return _color;
	}

	/**
	 * Styles are shared by every token of the same scale and colour in one document.
	 */
	protected String defineStyleName() {
		// For example a DAMAGE token at scale 1.0 gets the name text_DAMAGE_1.0, shared with every
		// other such token in the document.
		return "text_" + _color.name() + "_" + _scale;
	}

	@Override
	public Dimension declareSize() {
		// Rough extent of the text at its scale: 0.6 of the font size per character.
		int size = Math.round(BASE_SIZE * _scale);
		// E.g. "Hello" at scale 1.0 gives size 12, width 5 × 12 × 0.6 = 36 and height 16.
		return new Dimension(Math.round(_text.length() * size * 0.6f), size + 4);
	}

	@Override
	public String toLogfileString() {
		return escapeHTML(_text);
	}

	@Override
	public String toString() {
		return _text;
	}

	static String escapeHTML(String text) {
		// The ampersand is replaced first, so the entities added after it are not escaped again;
		// e.g. a<b&c becomes a&lt;b&amp;c.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	@Override
	protected void styleNew(Style style, ImageProvider provider) {
		StyleConstants.setForeground(style, _color.getColor());
		// Sizes are rounded to whole points: scale 1.1 gives 13.2, so 13, and scale 1.3 gives
		// 15.6, so 16.
		StyleConstants.setFontSize(style, Math.round(BASE_SIZE * _scale));
		// Enlarged text stands out as bold, e.g. the dice results.
		StyleConstants.setBold(style, _scale > 1.0f);
	}

	@Override
	protected String defineInsertText() {
		return _text;
	}

	@Override
	protected void warnInsertFailed(BadLocationException ble) {
		LoggingManager.warn(GameLogEntryToken_Text.class, "Failed to insert text: " + _text, ble);
	}
}
