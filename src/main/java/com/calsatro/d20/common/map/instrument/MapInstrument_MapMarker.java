/*
 * Lets a user drag the map markers they own, and opens a context menu for each marker. A left
 * press finds the front owned marker under the pointer, puts a deep copy of it in _marker and
 * remembers where on the marker it was grabbed. Drags move only that copy, and draw paints it over
 * the map. The release hands control to the subclass's leftReleasedLogicImpl and then always drops
 * the copy. The marker in the map is never changed here: menu actions such as tethering also build
 * a fresh copy and give it to the console, and findMarker is the shared lookup for presses, menus
 * and other callers.
 */
package com.calsatro.d20.common.map.instrument;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.animation.MapAnimation_FindMarker;
import com.calsatro.common.ObjectLibrary;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

/**
 * Drags map markers about. A press on a marker this user owns picks up a copy of it; the copy
 * follows the mouse and the release hands it to the subclass to commit, so the map only changes
 * through the app's marker commands.
 */
public abstract class MapInstrument_MapMarker<A extends AbstractApp> extends MapInstrument_Default {

	/**
	 * Answers whether the user owns a marker, and carries out select, edit, delete, copy and
	 * commit; every change this instrument makes goes through it.
	 */
	private final Console_MapMarker_Abstract<A> _console;

	/**
	 * The copy being dragged, or null.
	 */
	private MapMarker _marker;
	/**
	 * Offset in map units from the marker's position to the pressed point, so the copy doesn't
	 * jump to the pointer. Pressing at (5.4, 5.7) on a marker at (5, 5) gives (0.4, 0.7), and
	 * dragging to (8, 6) puts the copy at (7.6, 5.3). It only matters while _marker is set.
	 */
	private Point2D.Float _grab;

	@SuppressWarnings("unchecked")
	protected MapInstrument_MapMarker(final AbstractApp<?> app, final Console_MapMarker_Abstract<A> console) {
		super(app.accessMapView());
		_console = console;
	}

	@Override
	public String getName() {
		return "Map Marker";
	}

	@Override
	public boolean cancel() {
		// Dropping the copy abandons the drag with no change to the map; the repaint clears the
		// copy that draw was painting.
		_marker = null;
		_mapView.repaint();
		return true;
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar() {
		MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);
		dropBar.assignMessage("Drag a marker to move it");
		return dropBar;
	}

	/**
	 * The marker being moved, or null when none is.
	 */
	public MapMarker accessMarker() {
		return _marker;
	}

	protected Console_MapMarker_Abstract<A> accessConsole() {
		return _console;
	}

	/**
	 * Commits the marker dropped by a left release.
	 */
	protected abstract void leftReleasedLogicImpl(MouseEvent me);

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		// Cleared first, so a press that finds no owned marker, or whose copy fails, leaves
		// nothing for mouseDraggedLogic or leftReleasedLogic to act on.
		_marker = null;
		// findMarker lists markers front first, so the first owned marker wins; markers the user
		// doesn't own are passed over even when they lie on top.
		for (MapMarker marker : findMarker(_mapView, me.getPoint())) {
			if (_console.isMarkerOwned(marker)) {
				try {
					// The copy is what moves; the marker in the map stays where it is until the
					// subclass commits.
					_marker = ObjectLibrary.deepCloneUsingSerialization(marker);
				} catch (Exception e) {
					LoggingManager.warn(MapInstrument_MapMarker.class, "Failed to pick up marker " + marker, e);
					// With _marker still null, the following drag and release are ignored.
					return;
				}
				Point2D.Float at = _mapView.resolveMapLocationFromPixelLocation(me.getPoint());
				_grab = new Point2D.Float(at.x - marker.getX(), at.y - marker.getY());
				// The original marker, not the copy, is selected in the console.
				_console.select(marker);
				break;
			}
		}
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me) {
		// A drag that began on no owned marker does nothing.
		if (null == _marker)
			return;
		Point2D.Float at = _mapView.resolveMapLocationFromPixelLocation(me.getPoint());
		_marker.setX(at.x - _grab.x);
		_marker.setY(at.y - _grab.y);
		_mapView.repaint_Instrument();
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me) {
		if (null == _marker)
			return;
		try {
			leftReleasedLogicImpl(me);
		} finally {
			// Cleared in finally, so a commit that throws still ends the drag and stops draw
			// painting the copy.
			_marker = null;
			_mapView.refresh();
		}
	}

	@Override
	protected void rightReleasedLogic(MouseEvent me) {
		List<MapMarker> markers = findMarker(_mapView, me.getPoint());
		if (markers.isEmpty())
			return;
		// Only the front marker under the pointer gets a menu, titled with its name, and its popup
		// opens at the click in map view coordinates.
		JMenu menu = new JMenu(markers.get(0).getName());
		buildMenu(markers.get(0), menu);
		menu.getPopupMenu().show(_mapView, me.getX(), me.getY());
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me) {
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (null == _marker)
			return;
		Point at = mapView.resolvePixelLocationFromMapLocation(new Point2D.Float(_marker.getX(), _marker.getY()));
		// The radius in pixels is half the marker's larger side times the view's pixels per cell,
		// and never below 4: a 2 by 1 marker at 30 pixels per cell gives 30.
		int radius = (int) Math.max(4, Math.max(_marker.getWidth(), _marker.getHeight()) * mapView.accessState().getPixelsPerCell() / 2f);
		_marker.paintImmediate(g2, at, radius, 0.7f, true, mapView.accessApp().accessImageProvider(), mapView);
	}

	/**
	 * The markers whose squares hold the view point, front first. A player's map leaves out those
	 * the player may not see.
	 */
	public static List<MapMarker> findMarker(GenericMapView mapView, Point pixel) {
		List<MapMarker> found = new ArrayList<>();
		// Returns an empty list, never null, when there is no map or the map has no marker list.
		if (!mapView.hasMap() || null == mapView.accessMap().accessMarkers())
			return found;
		Point2D.Float at = mapView.resolveMapLocationFromPixelLocation(pixel);
		String username = mapView.accessApp().accessUsername();
		List<MapMarker> markers = mapView.accessMap().accessMarkers();
		// Walking the list backwards puts later markers first, which is the front-first order
		// callers rely on.
		for (int i = markers.size() - 1; i >= 0; i--) {
			MapMarker marker = markers.get(i);
			// Visibility filtering applies only in a player's view; any other view lists every
			// marker under the point.
			if (mapView.isPC() && !marker.isVisibleTo(username))
				continue;
			if (marker.contains(at))
				found.add(marker);
		}
		return found;
	}

	/**
	 * Adds the marker's commands to the menu: find, edit, tether to the selected creature, delete.
	 */
	public void buildMenu(final MapMarker marker, JMenu menu) {
		final GenericMapView mapView = _mapView;
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Find") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				mapView.scheduleAnimation(new MapAnimation_FindMarker(marker), MapAnimation_FindMarker.DURATION);
			}
		}));

		// Find is offered for any marker the user can see; the remaining items are offered only to
		// its owner.
		if (!_console.isMarkerOwned(marker))
			return;

		menu.add(D20LF.Mn.menuItem(new AbstractAction("Edit...") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_console.editMarker(marker);
			}
		}));

		// The selection is read once, when the menu is built, so the attach item keeps the first
		// selected creature even if the selection changes before it is chosen.
		final List<AbstractCreatureInPlay> selected = mapView.accessSelectedCreatures();
		// A tethered marker offers only Detach; an untethered one offers Attach only when some
		// creature is selected.
		if (null != marker.getTetheredUIN()) {
			menu.add(D20LF.Mn.menuItem(new AbstractAction("Detach") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					commitCopy(marker, null);
				}
			}));
		} else if (!selected.isEmpty()) {
			final AbstractCreatureInPlay creature = selected.get(0);
			menu.add(D20LF.Mn.menuItem(new AbstractAction("Attach to " + creature.getName()) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					commitCopy(marker, creature.getUIN());
				}
			}));
		}

		menu.addSeparator();
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				_console.deleteMarker(marker);
			}
		}));
	}

	/**
	 * Works on a deep copy, so the marker in the map changes only through the console's commit. A
	 * null tether detaches the marker, and a failed copy or commit is only logged.
	 */
	private void commitCopy(MapMarker marker, Long tetheredUIN) {
		try {
			MapMarker copy = ObjectLibrary.deepCloneUsingSerialization(marker);
			copy.setTetheredUIN(tetheredUIN);
			_console.commit(copy);
		} catch (Exception e) {
			LoggingManager.warn(MapInstrument_MapMarker.class, "Failed to change marker " + marker, e);
		}
	}

	/**
	 * A menu for empty ground that copies one of this user's markers to the point, or null when
	 * the user owns none.
	 */
	public JMenu addToEmptySpacePopup(GenericMapModel map, final Point pixel) {
		if (null == map || null == map.accessMarkers())
			return null;
		JMenu menu = new JMenu("Copy Marker Here");
		for (final MapMarker marker : map.accessMarkers()) {
			// Preset markers and markers owned by others are never offered for copying.
			if (marker.isPreset() || !_console.isMarkerOwned(marker))
				continue;
			menu.add(D20LF.Mn.menuItem(new AbstractAction(marker.getName()) {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// The pixel becomes a map location only when the item is chosen, using the
					// view's mapping at that moment.
					_console.copyMarker(marker, _mapView.resolveMapLocationFromPixelLocation(pixel));
				}
			}));
		}
		// Returns null rather than an empty menu, so the caller can leave the entry out.
		return (menu.getItemCount() == 0) ? null : menu;
	}
}
