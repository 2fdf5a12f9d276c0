/*
 * Mutable holder of a frame's bounds and active flag, plus a dock location; the Rectangle
 * constructor copies its argument, while setBounds and getBounds share the caller's instance.
 */
package com.calsatro.lf.gump;

import com.calsatro.d20.common.AbstractApp;

import java.awt.Rectangle;

public class TabletopGumpModel {
	
	private Rectangle _bounds = null;
	private AbstractApp.SerializedCLocation _dockLocation;
	
	private boolean _active = false;
	
	public TabletopGumpModel() {}
	
	public boolean isActive() { return _active; }
	public void setActive(boolean active) { _active = active; }
	
	public TabletopGumpModel(Rectangle initialBounds) {
		_bounds = new Rectangle(initialBounds);
		_active = false;
	}

	public Rectangle getBounds() { return _bounds; }
	public void setBounds(Rectangle bounds) { _bounds = bounds; }
}
