/*
 * Wraps a button so a table cell can draw its look and trigger its click.
 */
package com.calsatro.lf.table;

import javax.swing.AbstractButton;

/**
 * A table cell value shown as a button. The renderer draws the button's look, and a
 * DefaultTableButtonMouseAdapter clicks it when its cell is clicked.
 */
public class ButtonizedTableValue {
	private final AbstractButton _button;

	public ButtonizedTableValue(AbstractButton button) {
		_button = button;
	}

	public AbstractButton getButton() {
		return _button;
	}

	@Override
	public String toString() {
		// MultiSortTable sorts this column by this text, and a missing tooltip gives "null".
		return String.valueOf(_button.getToolTipText());
	}
}
