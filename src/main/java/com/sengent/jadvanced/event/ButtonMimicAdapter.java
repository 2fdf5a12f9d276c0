/*
 * Turns plain mouse events into one action event per completed left click. A click completes when
 * a press and a release both land on the component while it is enabled.
 */
package com.sengent.jadvanced.event;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Makes any component act like a button: a left press released over the component fires an
 * ActionEvent whose source is the component. It registers itself in the constructor, so callers
 * need not keep it. A disabled component fires nothing.
 */
public class ButtonMimicAdapter extends MouseAdapter {
	private final Component _component;
	private final ActionListener _listener;
	/**
	 * Only a qualifying press sets this, and every release clears it. A release whose press
	 * happened elsewhere therefore fires nothing.
	 */
	private boolean _pressed;

	public ButtonMimicAdapter(Component component, ActionListener listener) {
		_component = component;
		_listener = listener;
		component.addMouseListener(this);
	}

	@Override
	public void mousePressed(MouseEvent me) {
		_pressed = SwingUtilities.isLeftMouseButton(me) && _component.isEnabled();
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		// The point is in the component's own coordinates. Dragging off the component before
		// releasing cancels the click.
		boolean fire = _pressed && SwingUtilities.isLeftMouseButton(me) && _component.isEnabled()
				&& _component.contains(me.getPoint());
		// Cleared before the listener runs, so a listener that throws still leaves no stale press
		// behind.
		_pressed = false;
		if (fire)
			_listener.actionPerformed(new ActionEvent(_component, ActionEvent.ACTION_PERFORMED, "click", me.getWhen(), me.getModifiers()));
	}
}
