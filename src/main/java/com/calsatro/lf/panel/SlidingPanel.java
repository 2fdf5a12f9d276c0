/*
 * Puts the view in a viewport between two arrow buttons. slide moves the view position in whole
 * steps, clamped to the range by which the view overhangs the viewport. updateButtons shows the
 * arrows only when there is overhang and disables the arrow at the end already reached. Resizes of
 * the viewport or the view slide by zero steps, which re-clamps the position and refreshes the
 * buttons.
 */
package com.calsatro.lf.panel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Shows a view that may be wider than the panel through a viewport. While the view does not fit,
 * arrow buttons at both sides and the mouse wheel slide it sideways, deltaX pixels per step.
 */
public class SlidingPanel extends JPanel {
	private final JViewport _viewport = new JViewport();
	private final JButton _buttonLeft = new JButton(new SlideAction("<", -1));
	private final JButton _buttonRight = new JButton(new SlideAction(">", 1));
	private int _deltaX = 20;

	public SlidingPanel(Component view) {
		super(new BorderLayout());

		_viewport.setOpaque(false);
		_viewport.setView(view);

		for (JButton button : new JButton[] { _buttonLeft, _buttonRight }) {
			button.setMargin(new Insets(0, 2, 0, 2));
			// The arrows are not focusable, so clicking one leaves keyboard focus where it was.
			button.setFocusable(false);
		}

		add(_buttonLeft, BorderLayout.WEST);
		add(_viewport, BorderLayout.CENTER);
		add(_buttonRight, BorderLayout.EAST);

		// Each wheel notch is one step; for example, with deltaX at 20, two notches down slide the
		// view 40 pixels right.
		_viewport.addMouseWheelListener(mwe -> slide(mwe.getWheelRotation()));
		_viewport.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				slide(0);
			}
		});
		view.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				slide(0);
			}
		});
		updateButtons();
	}

	public void setDeltaX(int deltaX) {
		_deltaX = deltaX;
	}

	/**
	 * The preferred height is the view's (or a button's, if taller); the width is the view's.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet())
			return super.getPreferredSize();
		Dimension view = _viewport.getView().getPreferredSize();
		Insets insets = getInsets();
		int h = Math.max(view.height, _buttonLeft.getPreferredSize().height);
		return new Dimension(view.width + insets.left + insets.right, h + insets.top + insets.bottom);
	}

	/**
	 * Moves the view by steps of deltaX, kept between its left and right ends.
	 */
	private void slide(int steps) {
		// max is the overhang. For example, a 500-wide view in a 300-wide viewport can slide from
		// 0 to 200, and a view narrower than the viewport gives 0.
		int max = Math.max(0, _viewport.getView().getWidth() - _viewport.getWidth());
		Point at = _viewport.getViewPosition();
		int x = Math.max(0, Math.min(max, at.x + steps * _deltaX));
		if (x != at.x)
			_viewport.setViewPosition(new Point(x, 0));
		updateButtons();
	}

	private void updateButtons() {
		// Unlike in slide, max is not floored at 0 here; a zero or negative value simply hides
		// both buttons.
		int max = _viewport.getView().getWidth() - _viewport.getWidth();
		boolean slides = max > 0;
		_buttonLeft.setVisible(slides);
		_buttonRight.setVisible(slides);
		int x = _viewport.getViewPosition().x;
		_buttonLeft.setEnabled(x > 0);
		_buttonRight.setEnabled(x < max);
	}

	private class SlideAction extends AbstractAction {
		private final int _direction;

		private SlideAction(String name, int direction) {
			super(name);
			_direction = direction;
		}

		public void actionPerformed(ActionEvent ae) {
			slide(_direction);
		}
	}
}
