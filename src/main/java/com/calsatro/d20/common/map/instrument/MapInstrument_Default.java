/*
 * Base mouse instrument for the map view. The final dispatch methods record the event, ignore
 * input while no map is loaded, and forward to overridable *Logic hooks. A left press finds what
 * lies under the cell and, over a creature, selects it and gives selected creatures a movement
 * path. Drags then move every selected creature cell by cell, or grow a selection band from the
 * press point. The release selects, clears or commits, and always resets drag state through
 * cleanupLeftReleased then cleanupCommon. Escape and right clicks step moves back through
 * cancelMove.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.action.MapRecenterAction;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.dm.map.menu.MapMenu_DM;
import com.calsatro.d20.dm.map.menu.MapMenu_PC;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * The map's own instrument: click to select, drag a creature to move it, drag on empty ground to
 * select with a rectangle, right-click for the map menu. Other instruments build on it and
 * override the *Logic hooks; the game master's and players' default instruments fill in how a
 * move is committed.
 */
public abstract class MapInstrument_Default<M extends GenericMapModel> extends MapInstrument_Abstract {

	private static final Stroke SELECTION_STROKE = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 4f, 4f }, 0f);

	protected GenericMapView<M> _mapView;

	/**
	 * The latest event passed to a left or right press or release.
	 */
	protected MouseEvent _mouseEvent;

	/**
	 * The creature grabbed by the last left press, or null.
	 */
	protected AbstractCreatureInPlay _creatureUnderLeftClick;

	/**
	 * The end of the path before the latest drag step.
	 */
	protected Point _lastLocation;

	/**
	 * Where in the grabbed creature's footprint the press landed, so it is carried under the mouse.
	 */
	protected Point _offset;

	/**
	 * Set by leftPressedLogic for subclasses to read.
	 */
	protected boolean _isDoubleClickOnSameCreature;

	/**
	 * The rubber band of a selection drag, in view pixels; null when there is none.
	 */
	protected Rectangle _selectionRectangle;

	protected boolean _isDragHappening;

	/**
	 * Reset on each right press, set by any right-button drag and read on release, so a right drag
	 * never opens the menu.
	 */
	protected boolean _isRightDragHappening;

	/**
	 * Keys of the move steps sent during the current drag.
	 */
	protected List<String> _requests;

	/**
	 * What lay under the last left press, filled in by leftPressedLogic for subclasses. The light
	 * is always null here.
	 */
	protected MapMarker markerUnderClick;
	protected Light lightUnderClick;
	protected MapTemplate templateUnderClick;
	/**
	 * The floor value of the pressed cell, or 0 when there is no cell or no floor.
	 */
	protected short cellPaintId;

	/**
	 * The press point that anchors the band. It is cleared on release, so a drag without a fresh
	 * press draws no band.
	 */
	private Point _selectionStart;
	/**
	 * Kept across releases, unlike the grabbed creature, so the next press can tell a double click
	 * on the same creature.
	 */
	private AbstractCreatureInPlay _lastPressed;

	public MapInstrument_Default(GenericMapView<M> mapView) {
		_mapView = mapView;
	}

	public GenericMapView<M> accessMapView() {
		return _mapView;
	}

	protected AbstractApp getApp() {
		return _mapView.accessApp();
	}

	@Override
	public String getName() {
		return "Select";
	}

	/**
	 * True: the instrument may be dismissed at once.
	 */
	@Override
	public boolean cancel() {
		// Clears only the band. A move in progress is left to the other handlers.
		_selectionRectangle = null;
		return true;
	}

	/**
	 * The drop bar shown while this instrument is current, or null for none.
	 */
	public MapInstrumentDropBar_Abstract buildDropBar() {
		return null;
	}

	public void updateDropBar() {
	}

	/**
	 * The console that owns this instrument, if any.
	 */
	public Console_Abstract accessLinkedConsole() {
		return null;
	}

	/**
	 * Called when the instrument becomes current.
	 */
	public void activate() {
	}

	/**
	 * Called when another instrument replaces this one.
	 */
	public void deactivate() {
	}

	/**
	 * Asks the console view to dismiss this instrument.
	 */
	public void cancelCurrentInstrument() {
		_mapView.accessConsoleView().dismissCurrentInstrument(this);
	}

	public boolean isDragHappening() {
		return _isDragHappening;
	}

	public AbstractCreatureInPlay getCreatureUnderLeftClick() {
		return _creatureUnderLeftClick;
	}

	// ================================================
	// drawing

	/**
	 * The selection band and the paths of creatures being moved.
	 */
	@Override
	public void draw(Graphics2D g2, GenericMapView map) {
		if (null != _selectionRectangle) {
			Stroke stroke = g2.getStroke();
			// A translucent white fill with a dashed white outline.
			g2.setColor(new Color(255, 255, 255, 60));
			g2.fill(_selectionRectangle);
			g2.setStroke(SELECTION_STROKE);
			g2.setColor(Color.WHITE);
			g2.draw(_selectionRectangle);
			g2.setStroke(stroke);
		}
		// Only the grabbed creature's path is drawn, not the paths of the other selected
		// creatures.
		if (_isDragHappening && null != _creatureUnderLeftClick && _creatureUnderLeftClick.hasMovement())
			drawPath(g2, map, _creatureUnderLeftClick.getMovement());
	}

	/**
	 * What to draw while the mouse is away from the map; nothing by default.
	 */
	public void drawNotOver(Graphics2D g2, GenericMapView map) {
	}

	private void drawPath(Graphics2D g2, GenericMapView map, MapObjectMovementModel movement) {
		Stroke stroke = g2.getStroke();
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.setColor(new Color(255, 200, 0, 180));
		Point previous = null;
		// Lines join cell centres. The first step only sets the start, so a one-point path draws
		// nothing.
		for (Point step : movement.accessReturnPath()) {
			Rectangle cell = map.getCellBounds(step.x, step.y);
			if (null != previous)
				g2.drawLine(previous.x, previous.y, (int) cell.getCenterX(), (int) cell.getCenterY());
			previous = new Point((int) cell.getCenterX(), (int) cell.getCenterY());
		}
		g2.setStroke(stroke);
	}

	// ================================================
	// mouse dispatch

	@Override
	protected final void leftPressed(MouseEvent me) {
		_mouseEvent = me;
		if (_mapView.hasMap())
			leftPressedLogic(me);
	}

	@Override
	protected final void leftReleased(MouseEvent me) {
		_mouseEvent = me;
		if (_mapView.hasMap())
			leftReleasedLogic(me);
	}

	@Override
	protected final void rightPressed(MouseEvent me) {
		_mouseEvent = me;
		// Cleared here and again after release, so each right click starts without a drag.
		_isRightDragHappening = false;
		if (_mapView.hasMap())
			rightPressedLogic(me);
	}

	@Override
	protected final void rightReleased(MouseEvent me) {
		_mouseEvent = me;
		if (_mapView.hasMap())
			rightReleasedLogic(me);
		_isRightDragHappening = false;
	}

	@Override
	public final void mouseMoved(MouseEvent me) {
		if (_mapView.hasMap())
			mouseMovedLogic(me);
	}

	@Override
	public final void mouseDragged(MouseEvent me) {
		if (!_mapView.hasMap())
			return;
		if (SwingUtilities.isRightMouseButton(me))
			_isRightDragHappening = true;
		mouseDraggedLogic(me);
	}

	/**
	 * Escape drops a selection band or a move in progress before the console cancels.
	 */
	@Override
	public boolean interceptKeystroke(KeyEvent e) {
		// Escape is consumed only while a band or drag is active. Otherwise false is returned so
		// the console can handle it.
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && (null != _selectionRectangle || _isDragHappening)) {
			if (null != _creatureUnderLeftClick && _isDragHappening) {
				// The path is cut back to its last step here, so each creature is stepped back, and
				// sent, once.
				for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures())
					if (null != creature.getMovement() && creature.getMovement().accessReturnPath().size() > 1) {
						// For example, the path [A, B, C, D, E] is cut to [A, B], then cancelMove
						// drops B and puts the creature back on A. Paths of one point or fewer are
						// left alone.
						while (creature.getMovement().accessReturnPath().size() > 2)
							creature.getMovement().removeFromEndOfPath();
						cancelMove(creature);
					}
				_mapView.makeBufferDirty();
			}
			cleanupLeftReleased();
			cleanupCommon();
			return true;
		}
		return false;
	}

	// ================================================
	// default logic

	protected void leftPressedLogic(MouseEvent me) {
		// Bounds are enforced, so a press off the map gives no cell: no creature, template or
		// floor value is picked, but a band can still start.
		Point location = resolveLocation_Cell(me, true);
		_isDragHappening = false;
		_selectionRectangle = null;
		_selectionStart = me.getPoint();
		_lastLocation = null;

		markerUnderClick = firstMarker(MapInstrument_MapMarker.findMarker(_mapView, me.getPoint()));
		lightUnderClick = null;
		templateUnderClick = (null == location) ? null : MapInstrument_Template.findTemplateInCells(location, _mapView);
		cellPaintId = 0;
		if (null != location && null != _mapView.accessMap().peekFloor())
			cellPaintId = _mapView.accessMap().peekFloor()[location.y][location.x];

		AbstractCreatureInPlay creature = null;
		if (null != location) {
			creature = (AbstractCreatureInPlay) _mapView.accessMap().getCreature(location);
			// On player views a creature the player cannot see cannot be grabbed, and the press
			// acts as one on empty ground.
			if (null != creature && !_mapView.isCreatureVisible(creature) && _mapView.isPC())
				creature = null;
		}

		// A double click counts only when the click count is above 1 and the same creature was
		// under the previous press.
		_isDoubleClickOnSameCreature = me.getClickCount() > 1 && null != creature && creature == _lastPressed;
		_lastPressed = creature;
		_creatureUnderLeftClick = creature;
		getApp().setUnderMouseCreature(creature);

		if (null != creature) {
			MobSelectionModel selection = getApp().accessSelectedCreatures();
			int action = MobSelectionModel.resolveSelectionAction(me);
			// A plain click on a creature that is already selected keeps the whole selection, so a
			// group can be dragged. Modified clicks always pass their action to select.
			if (!selection.isSelected(creature) || action != MobSelectionModel.NORMAL)
				selection.select(creature, action);
			Point at = creature.getLocation();
			// The grabbed cell minus the creature's location: a creature at (4, 4) pressed at (5,
			// 6) gives (1, 2). With no location the offset is zero.
			_offset = (null == at) ? new Point() : new Point(location.x - at.x, location.y - at.y);
			// Only creatures with no movement, or an empty path, get a new one, so a path already
			// in progress is extended instead of restarted.
			for (AbstractCreatureInPlay selected : _mapView.accessSelectedCreatures())
				if (null == selected.getMovement() || selected.getMovement().accessReturnPath().isEmpty()) {
					MapObjectMovementModel movement = new MapObjectMovementModel();
					movement.assignMOB(selected);
					selected.setMovement(movement);
				}
		}
		_mapView.repaint();
	}

	/**
	 * Ends a selection band or a drag; the moves themselves are committed by subclasses.
	 */
	protected void leftReleasedLogic(MouseEvent me) {
		try {
			// The branches are checked in order: a band selects; a plain click on empty ground
			// clears the selection; otherwise a drag commits. A modified click on empty ground
			// keeps the selection. The finally block resets state even if select or commit throws.
			if (null != _selectionRectangle)
				_mapView.select(_selectionRectangle, MobSelectionModel.resolveSelectionAction(me));
			else if (null == _creatureUnderLeftClick && MobSelectionModel.resolveSelectionAction(me) == MobSelectionModel.NORMAL)
				getApp().accessSelectedCreatures().clear();
			else if (_isDragHappening && null != _creatureUnderLeftClick)
				commitIfAnyCreatureActionable(_mapView.accessSelectedCreatures());
		} finally {
			cleanupLeftReleased();
			cleanupCommon();
		}
	}

	protected void rightPressedLogic(MouseEvent me) {
	}

	/**
	 * A right click during a move steps it back; otherwise, without a drag, the map menu opens.
	 */
	protected void rightReleasedLogic(MouseEvent me) {
		// During a left drag, a right click steps back only the grabbed creature, by one step.
		if (_isDragHappening && null != _creatureUnderLeftClick) {
			cancelMove(_creatureUnderLeftClick);
			_mapView.makeBufferDirty();
			_mapView.repaint();
		} else if (!_isRightDragHappening)
			launchPopup(me);
	}

	/**
	 * Tracks the creature under the mouse for tooltips and labels.
	 */
	protected void mouseMovedLogic(MouseEvent me) {
		Point location = resolveLocation_Cell(me, true);
		AbstractCreatureInPlay creature = (null == location) ? null : (AbstractCreatureInPlay) _mapView.accessMap().getCreature(location);
		if (null != creature && _mapView.isPC() && !_mapView.isCreatureVisible(creature))
			creature = null;
		getApp().setUnderMouseCreature(creature);
		_mapView.repaint_Instrument();
	}

	protected void mouseDraggedLogic(MouseEvent me) {
		// Right drags are ignored here. They only set the flag in mouseDragged.
		if (!SwingUtilities.isLeftMouseButton(me))
			return;
		if (null != _creatureUnderLeftClick) {
			_isDragHappening = true;
			leftDragged_Move(me);
		} else if (null != _selectionStart) {
			Point at = me.getPoint();
			// The band is normalised for any drag direction: a press at (100, 80) and the mouse at
			// (60, 120) give x 60, y 80, width 40, height 40.
			_selectionRectangle = new Rectangle(Math.min(at.x, _selectionStart.x), Math.min(at.y, _selectionStart.y),
					Math.abs(at.x - _selectionStart.x), Math.abs(at.y - _selectionStart.y));
			_mapView.repaint_Instrument();
		}
	}

	/**
	 * Moves the grabbed creature, and every other selected one by the same step, to the cell under
	 * the mouse, adding each step to their paths.
	 */
	protected void leftDragged_Move(MouseEvent me) {
		// The enforceMapBounds preference decides whether a drag may carry creatures off the map.
		Point location = resolveLocation_Cell(me, getApp().accessPreferences().accessBoolean("enforceMapBounds"));
		if (null == location)
			return;
		Point origin = resolveOrigin(_creatureUnderLeftClick);
		// The grab offset is taken off: offset (1, 2) with the mouse on (8, 9) gives (7, 7).
		Point destination = translateLocationByOffset(location);
		// Drag events inside the same cell give origin equal to destination and add no step.
		if (null == origin || null == destination || origin.equals(destination))
			return;
		_mapView.setCursor(new Cursor(Cursor.MOVE_CURSOR));

		// Every selected creature moves by the grabbed creature's delta, which keeps a group's
		// formation.
		int dx = destination.x - origin.x;
		int dy = destination.y - origin.y;
		List<AbstractCreatureInPlay> selected = _mapView.accessSelectedCreatures();
		for (AbstractCreatureInPlay creature : selected) {
			// Creatures this user cannot act on, or that have no location, are skipped, though the
			// whole list still goes to commitTransition.
			if (!allowMove(creature) || null == creature.getLocation())
				continue;
			Point to = creature.getLocation();
			to.translate(dx, dy);
			if (null != creature.getMovement())
				creature.getMovement().addToEndOfPath(to);
			_mapView.assignMobLocation(creature, to);
		}
		commitTransition(selected);
		_mapView.repaint();
	}

	/**
	 * Opens the menu at the mouse: the game master's creature menu over a creature, the player's over
	 * a creature the player commands, else the map's
	 * menu, the game master's or the player's.
	 */
	public void launchPopup(MouseEvent me) {
		AbstractApp app = getApp();
		Point cell = resolveLocation_Cell(me, true);
		AbstractCreatureInPlay creature = (null == cell) ? null : (AbstractCreatureInPlay) _mapView.accessMap().getCreature(cell);
		// The game master gets the creature menu for any creature. A player gets it only for
		// creatures they can act on.
		if (null != creature && app instanceof DM) {
			((DM) app).accessCreatureMenu().accessMenu(creature).show(_mapView, me.getX(), me.getY());
			return;
		}
		if (null != creature && app instanceof PC && creature.isActionable(app.accessUsername())) {
			((PC) app).accessCreatureMenu().accessMenu(creature).show(_mapView, me.getX(), me.getY());
			return;
		}
		// A null menu means nothing is shown.
		JPopupMenu menu = (app instanceof DM) ? new MapMenu_DM(me.getPoint(), (DM) app).getMenu() : new MapMenu_PC(me.getPoint(), app).getMenu();
		if (null == menu)
			return;
		// The recenter item is added only when the click landed on a cell.
		if (null != cell) {
			menu.addSeparator();
			menu.add(D20LF.Mn.menuItem(new MapRecenterAction(_mapView.accessConsoleView(), cell)));
		}
		menu.show(_mapView, me.getX(), me.getY());
	}

	// ================================================
	// hooks for committing moves

	/**
	 * A move step during a drag.
	 */
	protected void commitTransition(List creatures) {
	}

	/**
	 * Places creatures without a move.
	 */
	protected void commitLocation(List creatures) {
	}

	/**
	 * The final move at the end of a drag.
	 */
	protected void commitMove(List creatures) {
	}

	/**
	 * Steps the creature's move back.
	 */
	protected void cancelMove(AbstractCreatureInPlay creature) {
		if (null == creature.getMovement())
			return;
		// Drops the last point and places the creature on the new end, so [A, B] leaves it on A.
		creature.getMovement().removeFromEndOfPath();
		creature.setLocation(creature.getMovement().accessEndOfPath());
	}

	protected void clearMovement(long UIN) {
		// Looks the creature up by its UIN and does nothing when it is not found.
		AbstractCreatureInPlay creature = getApp().accessCreature(UIN);
		if (null != creature)
			creature.setMovement(null);
	}

	protected boolean allowMove(AbstractCreatureInPlay creature) {
		return creature.isActionable(getApp().accessUsername());
	}

	/**
	 * Commits the move when this user may act on any of the creatures.
	 */
	protected void commitIfAnyCreatureActionable(List<AbstractCreatureInPlay> creatures) {
		String username = getApp().accessUsername();
		// One actionable creature is enough, and then the whole list is committed. An empty list
		// commits nothing.
		for (AbstractCreatureInPlay creature : creatures)
			if (creature.isActionable(username)) {
				commitMove(creatures);
				return;
			}
	}

	// ================================================
	// helpers

	/**
	 * The cell under the mouse; off the map it is null when bounds are enforced.
	 */
	protected Point resolveLocation_Cell(MouseEvent me, boolean enforceBounds) {
		if (enforceBounds)
			return _mapView.getCellCoord(me.getPoint());
		return _mapView.getCellCoordIncludingOutOfBounds(me.getPoint());
	}

	/**
	 * Where the creature stands now.
	 */
	protected Point resolveOrigin(AbstractCreatureInPlay creature) {
		return (null == creature) ? null : creature.getLocation();
	}

	/**
	 * The creature's location for a mouse cell, taking off where in its footprint it was grabbed.
	 */
	protected Point translateLocationByOffset(Point location) {
		if (null == location)
			return null;
		// With no grab offset, a copy of the cell is returned, so callers never share the input
		// point.
		if (null == _offset)
			return new Point(location);
		return new Point(location.x - _offset.x, location.y - _offset.y);
	}

	protected void cleanupLeftReleased() {
		// Ends a press or drag and restores the default cursor, which the drag had set to move.
		// The last pressed creature is kept for double-click detection.
		_creatureUnderLeftClick = null;
		_selectionRectangle = null;
		_selectionStart = null;
		_isDragHappening = false;
		_offset = null;
		_mapView.setCursor(Cursor.getDefaultCursor());
	}

	protected void cleanupCommon() {
		// Forgets the drag's move requests and repaints.
		_requests = null;
		_mapView.repaint();
	}

	private static MapMarker firstMarker(List<MapMarker> markers) {
		// Null entries are skipped, and an empty or all-null list gives null.
		for (MapMarker marker : markers)
			if (null != marker)
				return marker;
		return null;
	}
}
