/*
 * Styles a button that switches to a black background with yellow text while it is conspicuous,
 * and restores its earlier colors when it is made inconspicuous again.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.button.ConspicuousButton;

import java.awt.Color;

import javax.swing.Action;

public class D20ConspicousButton extends ConspicuousButton {

	public D20ConspicousButton(Action action) {
		super(action);
		D20LF.Bttn.mold(this);
	}

	public D20ConspicousButton(String text) {
		super(text);
		D20LF.Bttn.mold(this);
	}

	private Color _bg, _fg;

	@Override
	protected void makeConspicuous() {
		// Colors are saved only the first time, so repeated calls do not replace the saved colors
		// with black and yellow.
		if (_bg == null || _fg == null) {
			_bg = getBackground();
			_fg = getForeground();
		}

		super.makeConspicuous();
		setBackground(Color.BLACK);
		setForeground(Color.YELLOW);
	}

	@Override
	protected void makeInconspicuous() {
		super.makeInconspicuous();
		// If this runs before any makeConspicuous call, both saved colors are still null and are
		// set as null.
		setBackground(_bg);
		setForeground(_fg);
	}

}
