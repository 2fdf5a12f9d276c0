/*
 * A text document that checks each insert by building the text it would produce and accepting the
 * insert only if that text passes isAcceptable. Rejected inserts are dropped silently. Removals
 * are not checked; removing characters cannot add a minus or a point, and a remaining minus can
 * only have moved to the front.
 */
package com.sengent.jadvanced.document;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Accepts only edits that leave a number, or the start of one: digits, one leading minus when
 * negatives are allowed and one point when decimals are allowed, at most maxLength characters.
 */
public class NumericDocument extends PlainDocument {
	private final int _maxLength;
	private final boolean _allowNegative;
	private final boolean _allowDecimal;

	public NumericDocument(int maxLength, boolean allowNegative, boolean allowDecimal) {
		_maxLength = maxLength;
		_allowNegative = allowNegative;
		_allowDecimal = allowDecimal;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null)
			return;

		String current = getText(0, getLength());
		// Builds the would-be text. Typing "." at offset 3 of "-12" tests "-12.".
		String result = current.substring(0, offs) + str + current.substring(offs);
		if (isAcceptable(result))
			super.insertString(offs, str, a);
	}

	/**
	 * For example "-", ".5" and "12." pass as partial input, "1.2.3" and "a" do not.
	 */
	private boolean isAcceptable(String text) {
		// The limit is for the whole result, so a paste that would exceed it is rejected whole,
		// not cut short.
		if (text.length() > _maxLength)
			return false;

		boolean seenPoint = false;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isDigit(c))
				continue;
			// A minus is allowed only at index 0, so "--1" and "1-" fail.
			if (c == '-' && i == 0 && _allowNegative)
				continue;
			// seenPoint makes a second point fail, e.g. "1.2.3".
			if (c == '.' && !seenPoint && _allowDecimal) {
				seenPoint = true;
				continue;
			}
			return false;
		}
		return true;
	}
}
