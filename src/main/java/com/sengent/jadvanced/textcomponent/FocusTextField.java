/*
 * A focus listener added in the constructor calls selectAll each time the field gains the focus.
 * Losing the focus changes nothing.
 */
package com.sengent.jadvanced.textcomponent;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field that selects all its text when it gains the focus, so typing replaces it.
 */
public class FocusTextField extends JTextField {

	public FocusTextField(int columns) {
		super(columns);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent fe) {
				selectAll();
			}
		});
	}
}
