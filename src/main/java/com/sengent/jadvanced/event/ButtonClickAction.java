/*
 * Forwards every action event to the button's doClick, so a keystroke binding or a menu item can
 * press that button. The event itself is ignored.
 */
package com.sengent.jadvanced.event;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;

/**
 * Clicks the button, e.g. when bound to a keystroke. A disabled button ignores the click.
 */
public class ButtonClickAction extends AbstractAction {
	/**
	 * The one button this action presses.
	 */
	private final AbstractButton _button;

	public ButtonClickAction(AbstractButton button) {
		_button = button;
	}

	public void actionPerformed(ActionEvent ae) {
		_button.doClick();
	}
}
