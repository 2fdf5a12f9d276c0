/*
 * A button that restyles itself on focus and hover changes. Focus gained or lost calls
 * makeConspicuous or makeInconspicuous directly. The mouse hooks check first, so a disabled button
 * does not light up and a focused button stays conspicuous.
 */
package com.sengent.jadvanced.button;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * A button that makes itself conspicuous while it has the keyboard focus or the mouse is over
 * it. Subclasses restyle it in makeConspicuous and makeInconspicuous.
 */
public class ConspicuousButton extends JButton {

	public ConspicuousButton(Action action) {
		super(action);
		init();
	}

	public ConspicuousButton(String text) {
		super(text);
		init();
	}

	/**
	 * Both constructors call this, so every instance has the listeners.
	 */
	private void init() {
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent fe) {
				makeConspicuous();
			}

			public void focusLost(FocusEvent fe) {
				makeInconspicuous();
			}
		});
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent me) {
				// A disabled button ignores hover, but focus can still make it conspicuous.
				if (isEnabled())
					makeConspicuous();
			}

			public void mouseExited(MouseEvent me) {
				// Focus keeps it conspicuous after the mouse leaves.
				if (!hasFocus())
					makeInconspicuous();
			}
		});
	}

	/**
	 * The base hooks only repaint. Overrides change the look and may call super to repaint.
	 */
	protected void makeConspicuous() {
		repaint();
	}

	protected void makeInconspicuous() {
		repaint();
	}
}
