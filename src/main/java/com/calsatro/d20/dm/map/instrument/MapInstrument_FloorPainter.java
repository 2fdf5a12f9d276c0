/*
 * Lets the user paint a single short ID into the cells of the map's floor grid with the mouse. A
 * plain press paints the cell under the pointer and records it in _location, and a drag then
 * paints each new cell the pointer enters; a release clears _location, which ends the stroke. A
 * Shift-press flood-fills from the cell, and a Ctrl-press picks up the cell's ID and calls the
 * subclass hook recognizeFetchedID. peekFloor chooses which floor array is edited, based on a
 * preference. Subclasses supply the type word used in the tool's name.
 */
package com.calsatro.d20.dm.map.instrument;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapUtil;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class MapInstrument_FloorPainter extends MapInstrument_Default {

	private final Console_Abstract _console;
	private final DM _dm;

	/**
	 * Static, so every floor-painter instance of any subclass shares one ID and one changed flag.
	 */
	private static short _idToPaint;
	private static boolean _idChanged;

	protected Point _location;

	/**
	 * Cell under the pointer, filled with the guide colour by draw; it is null when the pointer is
	 * off the grid.
	 */
	private Point _locationReticle;

	protected ImageProvider _imgProvider;

	public MapInstrument_FloorPainter(DM dm, Console_Abstract console) {
		super(dm.accessMapView());
		_dm = dm;
		_console = console;
		if (_dm.accessMainView() != null)
			_dm.accessMainView().accessTopRight().setPingState(false);
	}

	/**
	 * Raising the flag lets the next plain press write the cell even if it equals the recorded
	 * _location.
	 */
	public void setIDToPaint(short id) {
		MapInstrument_FloorPainter._idChanged = true;
		MapInstrument_FloorPainter._idToPaint = id;
	}

	public short getIDToPaint() {
		return MapInstrument_FloorPainter._idToPaint;
	}

	@Override
	public boolean cancel() {
		return true;
	}

	@Override
	public Console_Abstract accessLinkedConsole() {
		return _console;
	}

	/**
	 * Both arrays are indexed [y][x] and are changed in place by the callers. The
	 * "paintCellsAbove" preference selects peekFloor, otherwise peekFloor0.
	 */
	public static short[][] peekFloor(GenericMapView mapView) {
		if (mapView.accessApp().accessPreferences().accessBoolean("paintCellsAbove"))
			return mapView.accessMap().peekFloor();
		else
			return mapView.accessMap().peekFloor0();
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		Point location = resolveLocation_Cell(me, false);

		GenericMapView mapView = accessMapView();
		if (null != location) {
			// Ctrl is tested first, so a Ctrl+Shift press picks up the ID instead of flooding.
			if (me.isControlDown())
				fetchID(location);
			else if (me.isShiftDown()) {
				MapUtil.flood(peekFloor(accessMapView()), location, _idToPaint);
				mapView.makeBufferDirty();
				mapView.repaint();
			} else if (!location.equals(_location) || _idChanged) {
				_idChanged = false;
				short[][] floor = peekFloor(this.accessMapView());
				// The buffer is redrawn only when the value really changes, so pressing on a cell
				// that already holds the ID just records it.
				if (floor[location.y][location.x] != _idToPaint) {
					floor[location.y][location.x] = _idToPaint;
					mapView.makeBufferDirty();
					mapView.repaint();
				}
				_location = location;
			}
		} else {
			// location is null in this branch, so the test holds whenever a cell was recorded;
			// that cell is dropped and only the instrument overlay is redrawn.
			if (_location != location) {
				_location = null;
				mapView.repaint_Instrument();
			}
		}
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		_location = null;
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
		_locationReticle = resolveLocation_Cell(me, false);
		accessMapView().repaint_Instrument();
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		// Only a plain press sets _location, so dragging after a Ctrl-press or Shift-press paints
		// nothing.
		if (null == _location)
			return;

		GenericMapView mapView = accessMapView();
		_locationReticle = resolveLocation_Cell(me, false);
		if (_locationReticle != null) {
			if (!_locationReticle.equals(_location)) {
				short[][] floor = peekFloor(this.accessMapView());
				if (floor[_locationReticle.y][_locationReticle.x] != _idToPaint) {
					floor[_locationReticle.y][_locationReticle.x] = _idToPaint;
					mapView.makeBufferDirty();
					mapView.repaint();
				} else {
					mapView.repaint_Instrument();
				}
				_location = _locationReticle;
			}
		} else {
			// Leaving the grid mid-drag clears _location, so coming back onto the grid paints
			// nothing until the next press.
			if (_location != _locationReticle)
				_location = null;
			mapView.repaint_Instrument();
		}
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (_locationReticle != null) {
			Rectangle bounds = mapView.getCellBounds(_locationReticle.x,
					_locationReticle.y);
			g2.setColor(D20LF.C.Map.guide());
			g2.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
		}
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(
				this, true);
		dropBar
				.assignMessage("Click and drag to paint; Ctrl-Click to pick up a color; Shift-Click to flood fill");
		return dropBar;
	}

	/**
	 * Reads the same layer that painting writes, so a picked-up ID matches what painting would
	 * produce.
	 */
	private void fetchID(Point location) {
		short id = peekFloor(accessMapView())[location.y][location.x];
		setIDToPaint(id);

		recognizeFetchedID();
	}

	protected abstract void recognizeFetchedID();

	@Override
	public String getName() {
		return "Paint " + peekType() + 's';
	}

	protected abstract String peekType();
}
