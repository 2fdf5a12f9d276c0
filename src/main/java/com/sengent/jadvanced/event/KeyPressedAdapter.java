/*
 * Dispatches on the key code alone, so modifiers are ignored: Shift+Enter also calls pressedEnter.
 * Other keys, and typed or released events, reach no hook.
 */
package com.sengent.jadvanced.event;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Routes Enter, Escape and Delete presses to their hooks, which do nothing by default.
 */
public abstract class KeyPressedAdapter extends KeyAdapter {

	@Override
	public void keyPressed(KeyEvent ke) {
		switch (ke.getKeyCode()) {
		case KeyEvent.VK_ENTER:
			pressedEnter();
			break;
		case KeyEvent.VK_ESCAPE:
			pressedEscape();
			break;
		case KeyEvent.VK_DELETE:
			pressedDelete();
			break;
		default:
			break;
		}
	}

	public void pressedEnter() {
	}

	public void pressedEscape() {
	}

	public void pressedDelete() {
	}
}
