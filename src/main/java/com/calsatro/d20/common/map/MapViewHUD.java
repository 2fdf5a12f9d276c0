/*
 * Overlay laid over the map view that floats one component at a time in a pass-through area placed
 * at its center. floatContent puts a single component into that area at a point, and clearFloat
 * empties it.
 */
package com.calsatro.d20.common.map;

import com.sengent.jadvanced.layout.AbsoluteLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JComponent;

public final class MapViewHUD extends PassThru {
	private JComponent _mapView;
	
	private JComponent _areaFixed;

	public MapViewHUD(final GenericMapView mapView) {
		_mapView = mapView;
		buildContent();
	}
	
	@SuppressWarnings("unused")
	public MapViewHUD(JComponent mapView) {
	    _mapView = mapView;
	    buildContent();
    }

	private void buildContent() {
		_areaFixed = MouseAutoScroller.passThru();
		_areaFixed.setLayout(new AbsoluteLayout());

		this.setLayout(new BorderLayout());

		this.add(_areaFixed, BorderLayout.CENTER);
	}

	/**
	 * Any earlier floated component is removed first, so at most one floats at a time.
	 */
	public void floatContent(final JComponent comp, final Point at) {
		_areaFixed.removeAll();
		_areaFixed.add(comp);
		comp.setLocation(at);

		_areaFixed.setVisible(true);
		_areaFixed.setEnabled(true);

		_areaFixed.validate();
		_areaFixed.repaint();
	}

	/**
	 * Replaces the field with a new sized area but doesn't add it to the HUD; the area shown
	 * before stays in place until clearFloat adds the current one.
	 */
	public void resizeAreaFixed(final Dimension dims) {
		_areaFixed = MouseAutoScroller.passThru();
		_areaFixed.setSize(dims);
		_areaFixed.setLayout(new AbsoluteLayout());
	}

	public JComponent getAreaFixed() {
		return _areaFixed;
	}

	/**
	 * Removes every child of the HUD itself, puts the area back, then empties the area.
	 */
	void clearFloat() {
		removeAll();
		// Re-adding the field shows whichever area is current, including one made by
		// resizeAreaFixed.
		this.add(_areaFixed, BorderLayout.CENTER);
		revalidate();
		repaint();

		_areaFixed.removeAll();
		_areaFixed.validate();
		_areaFixed.repaint();
	}

	public final JComponent accessMapView() {
		return _mapView;
	}
}
