/*
 * Base of the fog-of-war instrument's modes, giving each the same input bookkeeping, drop bar
 * text, shared keys and drawing helpers. Every mouse handler first records the mouse in view
 * pixels and in map cells, so a subclass that calls super before its own work reads a fresh
 * _mouseAt and _wMouseAt, while _wPreviousMouseAt holds the point from the event before. Left
 * press and release keep _leftPressed, which exit clears. The helpers write into reused points
 * such as _corner and _location rather than allocating, and draw outlines twice: dark and thick,
 * then light and dashed.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * One way of working the fog-of-war instrument. The instrument hands each mode the mouse, keys
 * and drawing while it is current. The mode keeps the mouse both in view pixels (_mouseAt) and in
 * map cells (_wMouseAt), and offers the snapping and drawing helpers the modes share.
 */
public abstract class ModeBase {

	protected final MapInstrument_FogOfWar _instrument;

	/**
	 * The mouse in view pixels; null until it has been over the map.
	 */
	protected Point _mouseAt;
	/**
	 * Where the last left press happened, in view pixels; null before the first one.
	 */
	protected Point _mousePressAt;
	protected final Point2D.Double _wMouseAt = new Point2D.Double();
	/**
	 * The world point of the event before the current one, for measuring movement between two
	 * events.
	 */
	protected final Point2D.Double _wPreviousMouseAt = new Point2D.Double();
	/**
	 * Set by getLocationByDistanceInWorld.
	 */
	protected final Point2D.Double _location = new Point2D.Double();
	/**
	 * Set by updateCornerInWorld.
	 */
	protected final Point2D.Double _corner = new Point2D.Double();
	protected final GeneralPath _line = new GeneralPath();

	/**
	 * Alpha runs from 70 to 230 out of 255, so fills and outlines leave the map partly visible.
	 */
	protected final Color _darkColor = new Color(0, 0, 0, 200);
	protected final Color _lightColor = new Color(255, 255, 255, 220);
	protected final Color _darkColorEdit = new Color(40, 40, 120, 110);
	protected final Color _lightColorEdit = new Color(200, 220, 255, 230);
	protected final Color _darkAntColor = new Color(20, 20, 20, 230);
	protected final Color _lightAntColor = new Color(255, 240, 120, 230);
	protected final Color _translucent = new Color(255, 255, 255, 70);

	private boolean _leftPressed;
	/**
	 * Built once by peekConsole; buildConsole is not called again afterwards.
	 */
	private JComponent _console;

	protected ModeBase(MapInstrument_FogOfWar instrument) {
		_instrument = instrument;
	}

	public abstract String getName();

	/**
	 * The controls shown in this mode's tab; none by default.
	 */
	public JComponent buildConsole() {
		return LAF.Area.clear();
	}

	/**
	 * Built on first use.
	 */
	public JComponent peekConsole() {
		// Caching matters because a subclass's buildConsole may set up state of its own, such as a
		// fresh list model, that a second build would replace.
		if (null == _console)
			_console = buildConsole();
		return _console;
	}

	/**
	 * Whether the console shows the region table while this mode is current.
	 */
	public boolean peekShowPolygonTable() {
		return true;
	}

	public void recognizeMapChanged(GenericMapView mapView) {
	}

	public void refresh() {
	}

	// ================================================
	// drop bar

	protected String defineAdditionalDetail() {
		return null;
	}

	protected void finishShowDropbarMessage(HTMLBuilder html) {
	}

	/**
	 * The full help text, and the one line shown when the drop bar is folded.
	 */
	String[] buildDropbarMessages() {
		HTMLBuilder html = new HTMLBuilder();
		html.htmlOn();
		// The name is the mode's own, so a mode named "Light" shows "Light Mode" both in bold here
		// and as the folded line.
		html.bold(getName() + " Mode").br();
		String detail = defineAdditionalDetail();
		if (null != detail)
			html.append(detail).br();
		finishShowDropbarMessage(html);
		html.htmlOff();
		return new String[] { html.conclude(), getName() + " Mode" };
	}

	// ================================================
	// life cycle and input

	public void enter() {
		// Each mode that is entered brings its help into the drop bar.
		_instrument.updateDropBar();
		repaintMapView();
	}

	public void exit() {
		// Clears the press so a button still down when the mode changed does not count as held in
		// this mode on return.
		_leftPressed = false;
	}

	private void track(MouseEvent me) {
		// The old world point is copied before it is overwritten, keeping _wPreviousMouseAt one
		// event behind.
		_wPreviousMouseAt.setLocation(_wMouseAt);
		_mouseAt = me.getPoint();
		_wMouseAt.setLocation(accessMapView().mapFromViewToWorld(_mouseAt, true));
	}

	public void leftPress(MouseEvent me) {
		track(me);
		_leftPressed = true;
		// Kept apart from _mouseAt, which moves with every later event.
		_mousePressAt = me.getPoint();
	}

	public void leftRelease(MouseEvent me) {
		track(me);
		_leftPressed = false;
	}

	public void rightPress(MouseEvent me) {
		track(me);
	}

	public void rightRelease(MouseEvent me) {
		track(me);
	}

	public void mouseMove(MouseEvent me) {
		track(me);
	}

	public void mouseDrag(MouseEvent me) {
		track(me);
	}

	protected boolean isLeftPressed() {
		return _leftPressed;
	}

	/**
	 * Keys every mode shares: Tab or P toggles grid snapping, O toggles snapping to knots.
	 */
	public boolean action(KeyStroke key) {
		if (key.equals(HotKeys.ksTAB) || key.equals(HotKeys.ksSNAPPING_ENABLE) || key.equals(HotKeys.ksSNAPPING_ENABLE_2)) {
			_instrument.pokeGridSnapping(!_instrument.peekGridSnapping());
			// Repaints the instrument layer after the grid switch; the knot switch below does not
			// repaint.
			repaintInstrument();
			return true;
		}
		if (key.equals(HotKeys.ksTOGGLE_KNOTSNAPPING)) {
			_instrument.pokeKnotSnapping(!_instrument.peekKnotSnapping());
			return true;
		}
		return false;
	}

	public void draw(Graphics2D g2) {
	}

	// ================================================
	// helpers

	protected DMMapView accessMapView() {
		return (DMMapView) _instrument.accessMapView();
	}

	protected DMMapModel accessMap() {
		return accessMapView().accessMap();
	}

	protected void setMode(ModeBase mode) {
		_instrument.setMode(mode);
	}

	/**
	 * The single region being worked on: the first selected, or null.
	 */
	protected Polygon getActivePolygon() {
		PolySelection selection = _instrument.accessSelection();
		// With several regions selected, only the first is worked on.
		return selection.isNoneSelected() ? null : selection.getFirst();
	}

	/**
	 * Redraws the fog after regions changed.
	 */
	protected void repaintMapView() {
		DMMapView view = accessMapView();
		// Only the floor mask is rebuilt, which is less work than the full buffer other callers
		// mark dirty.
		view.makeBufferDirty_FloorMaskOnly();
		view.repaint();
	}

	protected void repaintInstrument() {
		accessMapView().repaint_Instrument();
	}

	/**
	 * A copy of the region with fresh knot ids from the map.
	 */
	protected Polygon createDeepClone(Polygon polygon) {
		// Without a map the copy keeps whatever ids copyPolygon gave its knots.
		Polygon copy = polygon.copyPolygon();
		DMMapModel map = accessMap();
		if (null != map)
			for (Knot knot : copy.getKnots())
				knot.setId(map.generateKnotId());
		return copy;
	}

	/**
	 * Writes the grid corner nearest the point into corner.
	 */
	protected void updateCornerInWorld(Point2D.Double point, Point2D.Double corner) {
		// Rounds each axis: (3.7, 5.2) gives (4, 5), unlike getUpperLeftCornerInWorld below.
		corner.setLocation(Math.round(point.x), Math.round(point.y));
	}

	/**
	 * The corner of the cell holding the point: (3.7, 5.2) gives (3, 5).
	 */
	protected Point2D.Double getUpperLeftCornerInWorld(Point2D.Double point) {
		return new Point2D.Double(Math.floor(point.x), Math.floor(point.y));
	}

	/**
	 * Writes the grid corner nearest the point into out when it lies within range cells, and the
	 * point itself otherwise.
	 */
	protected void getLocationByDistanceInWorld(double range, Point2D.Double point, Point2D.Double out) {
		double cx = Math.round(point.x);
		double cy = Math.round(point.y);
		// With range 0.3, (3.2, 5.1) is about 0.22 from (3, 5) and snaps, while (3.5, 5.1) is
		// about 0.51 from its nearest corner (4, 5) and stays.
		if (point.distance(cx, cy) <= range)
			out.setLocation(cx, cy);
		else
			out.setLocation(point);
	}

	/**
	 * A ring on the grid corner the mouse would snap to.
	 */
	protected void drawGridSnappingRing(Graphics2D g2) {
		if (null == _mouseAt)
			return;
		// Writes into the shared _corner, so its value is overwritten on every draw.
		updateCornerInWorld(_wMouseAt, _corner);
		Point2D.Double at = accessMapView().mapFromWorldToView(_corner);
		Stroke stroke = g2.getStroke();
		// A 12-pixel ring centred on the corner, whatever the zoom.
		Ellipse2D ring = new Ellipse2D.Double(at.x - 6, at.y - 6, 12, 12);
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);
		g2.setColor(_darkColor);
		g2.draw(ring);
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
		g2.setColor(_lightColor);
		g2.draw(ring);
		g2.setStroke(stroke);
	}

	/**
	 * Fills the region with the dark colour and outlines it with the light one.
	 */
	protected void drawPolygon(Graphics2D g2, Color fill, Color outline, Polygon polygon) {
		if (null == polygon)
			return;
		GeneralPath shape = ShadowRender.buildPolygon(polygon, accessMapView());
		Stroke stroke = g2.getStroke();
		// Either colour may be null to skip the fill or the outline; the outline is 2 pixels wide
		// and the caller's stroke is restored afterwards.
		if (null != fill) {
			g2.setColor(fill);
			g2.fill(shape);
		}
		if (null != outline) {
			g2.setStroke(new BasicStroke(2f));
			g2.setColor(outline);
			g2.draw(shape);
		}
		g2.setStroke(stroke);
	}

	/**
	 * Outlines a run of local knots placed at the translation, as dark and light dashes.
	 */
	protected void drawOutlinedPolygon(Graphics2D g2, Point2D.Double translation, LinkedList<Knot> knots) {
		if (null == knots || knots.isEmpty())
			return;
		DMMapView view = accessMapView();
		GeneralPath path = new GeneralPath();
		boolean first = true;
		for (Knot knot : knots) {
			// Knots are relative to the translation, which is added in map cells before converting
			// to view pixels.
			Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(knot.X() + translation.x, knot.Y() + translation.y));
			if (first) {
				path.moveTo(at.x, at.y);
				first = false;
			} else
				path.lineTo(at.x, at.y);
		}
		// Closed back to the first knot, so a run of three knots draws a triangle.
		path.closePath();
		Stroke stroke = g2.getStroke();
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);
		g2.setColor(_darkAntColor);
		g2.draw(path);
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
		g2.setColor(_lightAntColor);
		g2.draw(path);
		g2.setStroke(stroke);
	}

	/**
	 * Outlines view bounds dark then light, filling them first when a fill is given.
	 */
	protected void drawBounds(Graphics2D g2, Rectangle2D bounds, Color dark, Color light, Color fill) {
		Stroke stroke = g2.getStroke();
		if (null != fill) {
			g2.setColor(fill);
			g2.fill(bounds);
		}
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);
		g2.setColor(dark);
		g2.draw(bounds);
		g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
		g2.setColor(light);
		g2.draw(bounds);
		g2.setStroke(stroke);
	}

	// ================================================
	// cursor sizes

	private static final Integer[] SIZES = { 1, 2, 3, 4, 5, 6, 8, 10, 12, 16, 20 };

	/**
	 * Sizes in cells; with zero allowed the list starts with 0, the point-sized cursor.
	 */
	protected JComboBox<Integer> buildCursorSizeCombo(boolean allowZero) {
		JComboBox<Integer> combo = D20LF.Spcl.combo();
		if (allowZero)
			combo.addItem(0);
		for (Integer size : SIZES)
			combo.addItem(size);
		// Selects the first item: 0 when zero is allowed, 1 otherwise.
		combo.setSelectedIndex(0);
		return combo;
	}

	/**
	 * The chosen size; anything unreadable gives the smallest size allowed.
	 */
	public static int parseCursorSizeCombo(JComboBox combo, boolean allowZero) {
		Object selected = combo.getSelectedItem();
		try {
			// Items are read through their text, so a null selection becomes "null" and falls back
			// like any other unreadable value.
			return Integer.parseInt(String.valueOf(selected).trim());
		} catch (NumberFormatException nfe) {
			return allowZero ? 0 : 1;
		}
	}
}
