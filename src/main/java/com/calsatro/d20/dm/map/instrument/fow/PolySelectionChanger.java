/*
 * Keeps an area's controls enabled only while the region selection holds something, starting them
 * disabled. Only the area's direct children are switched, not components nested inside them.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Polygon;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;

/**
 * Enables the controls of an area only while some region is selected.
 */
final class PolySelectionChanger implements PolySelection.Listener {
	private final JComponent _area;

	PolySelectionChanger(JComponent area) {
		_area = area;
		apply(false);
	}

	@Override
	public void updated(List<Polygon> polygons) {
		apply(!polygons.isEmpty());
	}

	private void apply(boolean enabled) {
		for (Component c : _area.getComponents())
			c.setEnabled(enabled);
	}
}
