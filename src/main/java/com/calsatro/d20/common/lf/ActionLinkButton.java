/*
 * Styles an Action-bound button as a text link: underlined common font, blue text, no border, fill
 * or focus ring, and a hand cursor.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button drawn as an underlined link.
 */
public class ActionLinkButton extends JButton {

	public ActionLinkButton(Action action) {
		super(action);
		@SuppressWarnings("unchecked")
		Map<TextAttribute, Object> attributes = (Map<TextAttribute, Object>) D20LF.F.common(D20LF.T.DEFAULT_FONT_SIZE).getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		// Font.getFont builds the font from the attribute map, which now carries the underline.
		setFont(Font.getFont(attributes));
		setForeground(new Color(0, 80, 200));
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
		setOpaque(false);
		setCursor(LAF.HAND_CURSOR);
	}
}
