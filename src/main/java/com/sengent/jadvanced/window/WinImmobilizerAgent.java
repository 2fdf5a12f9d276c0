/*
 * Register it as a component listener on the window. The location is copied in the constructor, so
 * later changes to the caller's Point have no effect.
 */
package com.sengent.jadvanced.window;

import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps a window at one location: whenever it is moved, it is put back.
 */
public class WinImmobilizerAgent extends ComponentAdapter {
	private final Point _location;

	public WinImmobilizerAgent(Point location) {
		_location = new Point(location);
	}

	@Override
	public void componentMoved(ComponentEvent ce) {
		// The equality check stops the move back from acting again on the event it causes itself.
		if (!_location.equals(ce.getComponent().getLocation()))
			ce.getComponent().setLocation(_location);
	}
}
