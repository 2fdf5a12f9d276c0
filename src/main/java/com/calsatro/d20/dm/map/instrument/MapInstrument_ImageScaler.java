/*
 * A press either places a new image from the console's selection or picks the image under the
 * cell. A pick stores in _dragged, _grab and _resizing what the following drags need, and release
 * clears them. The console is the shared state. Its selection decides between place and pick, its
 * table is refreshed after a placement or a drag, and its selected image is what draw outlines.
 * _mouseCell, kept by moves and drags, positions the translucent preview.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ImageScaler;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.ToggleMapInstrumentArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

/**
 * Places and scales floor images. With an image chosen in the console a click places it; it is
 * sized from the image's dots per cell when autoscaling is on. Otherwise a press on a placed image
 * picks it: dragging moves it, or resizes it when the press was on its bottom-right cell. Locked
 * images stay put.
 */
public final class MapInstrument_ImageScaler extends MapInstrument_Default<DMMapModel> {

	private final DM _dm;
	private final Console_ImageScaler _console;
	/**
	 * Bound after construction; it may stay null, which activate and deactivate allow for.
	 */
	private ToggleMapInstrumentArea<MapInstrument_ImageScaler> _toggle;

	/**
	 * Set only by a press on an unlocked image; cleared on release, cancel and deactivate.
	 */
	private AutoScalingImage _dragged;
	/**
	 * Offset of the pressed cell from the footprint's top-left corner; keeping it fixed stops the
	 * image jumping to the cursor.
	 */
	private Point _grab;
	private boolean _resizing;
	private Point _mouseCell;

	public MapInstrument_ImageScaler(DM dm, Console_ImageScaler console) {
		super(dm.accessMapViewNative());
		_dm = dm;
		_console = console;
		// The console follows the map the view shows.
		dm.accessMapViewNative().addMapDependent(console);
	}

	@Override
	public String getName() {
		return "Image Scaler";
	}

	@Override
	public Console_Abstract accessLinkedConsole() {
		return _console;
	}

	public void pokeExternallyBoundToggle(ToggleMapInstrumentArea<MapInstrument_ImageScaler> toggle) {
		_toggle = toggle;
	}

	@Override
	public void activate() {
		if (null != _toggle)
			_toggle.updateIcons();
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
	}

	@Override
	public void deactivate() {
		_dragged = null;
		if (null != _toggle)
			_toggle.updateIcons();
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
	}

	@Override
	public boolean cancel() {
		_dragged = null;
		_console.reactToInstrumentCancel();
		return true;
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);
		dropBar.assignMessage("Click to place the chosen image. Drag an image to move it, its corner to resize it.");
		return dropBar;
	}

	private AutoScalingImageBundle accessBundle() {
		return accessMapView().accessMap().accessBundle_AutoScalingImage();
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		Point cell = resolveLocation_Cell(me, true);
		if (null == cell)
			return;

		if (_console.hasSelection()) {
			AutoScalingImage asi = _console.buildNewASIFromSelectedImage(cell);
			Integer dpi = _console.peekDPI();
			// Without a positive dots-per-cell value, the footprint built by the console is kept.
			// Example: a 250 by 100 tile at 100 dots gives ceil(2.5)=3 by ceil(1.0)=1 cells, and
			// each side is at least one cell.
			if (null != dpi && dpi.intValue() > 0) {
				Image tile = _console.peekSelectedTile();
				int w = Math.max(1, (int) Math.ceil(tile.getWidth(null) / dpi.doubleValue()));
				int h = Math.max(1, (int) Math.ceil(tile.getHeight(null) / dpi.doubleValue()));
				asi.setFootprint(new Rectangle(cell.x, cell.y, w, h));
			}
			accessBundle().addASI(asi);
			_console.refreshTable();
			_console.selectFromMapToTable(asi);
			accessMapView().makeBufferDirty();
			accessMapView().repaint();
			// Placing returns before any pick, so with a selection a press never drags an existing
			// image.
			return;
		}

		AutoScalingImage asi = accessBundle().findASI(cell);
		_console.selectFromMapToTable(asi);
		// Cleared first, so a press on empty ground or a locked image leaves nothing to drag; the
		// console still selects what was pressed, even null.
		_dragged = null;
		if (null == asi || asi.isLocked())
			return;
		Rectangle footprint = asi.getFootprint();
		_dragged = asi;
		// Resizing starts only from the bottom-right cell of a footprint larger than one cell, so
		// a 1×1 image always moves. Example: footprint (4,2) sized 3×2 resizes from cell (6,3).
		_resizing = cell.x == footprint.x + footprint.width - 1 && cell.y == footprint.y + footprint.height - 1
				&& (footprint.width > 1 || footprint.height > 1);
		_grab = new Point(cell.x - footprint.x, cell.y - footprint.y);
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		if (null == _dragged)
			return;
		Point cell = resolveLocation_Cell(me, false);
		Rectangle footprint = _dragged.getFootprint();
		if (_resizing) {
			// The top-left stays put while the corner follows the cursor; dragging left of or
			// above the origin clamps the size to one cell.
			footprint.width = Math.max(1, cell.x - footprint.x + 1);
			footprint.height = Math.max(1, cell.y - footprint.y + 1);
		} else {
			// Example: grabbed at offset (1,0) and dragged to cell (10,5), the top-left lands at
			// (9,5).
			footprint.x = cell.x - _grab.x;
			footprint.y = cell.y - _grab.y;
		}
		_dragged.setFootprint(footprint);
		_mouseCell = cell;
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		// The table is refreshed only when an image was actually picked, not on every release.
		if (null != _dragged)
			_console.refreshTable();
		_dragged = null;
	}

	@Override
	protected void rightReleasedLogic(MouseEvent me) {
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
		// The cell is always tracked, but the instrument layer is repainted only while a selection
		// needs its preview.
		_mouseCell = resolveLocation_Cell(me, true);
		if (_console.hasSelection())
			accessMapView().repaint_Instrument();
	}

	/**
	 * Outlines the picked image with its resize corner, and shows the chosen image under the mouse.
	 */
	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		// Saved so the dashed outline stroke does not leak into later drawing.
		Stroke stroke = g2.getStroke();
		AutoScalingImage selected = _console.accessSelectedASI();
		if (null != selected) {
			Rectangle bounds = mapView.getFootprintBounds(selected.getFootprint());
			g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));
			// Red marks a locked image, yellow one that can be moved or resized.
			g2.setColor(selected.isLocked() ? Color.RED : Color.YELLOW);
			g2.draw(bounds);
			Rectangle corner = mapView.getCellBounds(selected.getFootprint().x + selected.getFootprint().width - 1,
					selected.getFootprint().y + selected.getFootprint().height - 1);
			g2.setColor(new Color(255, 255, 0, 90));
			g2.fill(corner);
		}
		if (_console.hasSelection() && null != _mouseCell) {
			Rectangle cell = mapView.getCellBounds(_mouseCell.x, _mouseCell.y);
			java.awt.Composite composite = g2.getComposite();
			GenericMapView.goTranslucent(g2, 0.6f);
			// The preview is always two cells by two, whatever the tile's size or dots per cell;
			// the composite is restored afterwards.
			g2.drawImage(_console.peekSelectedTile(), cell.x, cell.y, cell.width * 2, cell.height * 2, mapView);
			g2.setComposite(composite);
		}
		g2.setStroke(stroke);
	}
}
