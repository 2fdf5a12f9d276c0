/*
 * Factory with one helper that builds a plain text button in a given font.
 */
package com.sengent.jadvanced.button;

import java.awt.Font;

import javax.swing.JButton;

public class ButtonFactory {

	/**
	 * A plain text button in the given font.
	 */
	public static JButton newTextButton(String text, Font font) {
		JButton button = new JButton(text);
		button.setFont(font);
		return button;
	}
}
