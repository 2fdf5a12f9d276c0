/*
 * Stores a template's covered cells and settings and paints them onto the map view. Cells are
 * Point2D corners that may sit at fractional positions. toggleCell adds or removes cells using a
 * small tolerance, isCellCovered tests points against them, and paintImmediate fills them. While
 * the template is tethered, recognizeMobMoved shifts every cell and the origin by the creature's
 * step, measured from the position remembered in _tetherAt.
 */
package com.calsatro.d20.common.map.template;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.Tethered;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.UUID;

/**
 * An area of effect on the map: the cells it covers, in map units, plus the shape it was drawn
 * from. The vector holds the size: radius for a burst, cone or line (x), width and height for a
 * box. A template tethered to a creature moves with it.
 */
public class MapTemplate implements Tethered {
	private static final long serialVersionUID = -1871519412633924471L;

	/**
	 * Mode codes, used as indices into NAMES.
	 */
	public static class Modes {
		public static final int BURST = 0;
		public static final int CONE = 1;
		public static final int BOX = 2;
		public static final int LINE = 3;
		public static final int SQUARE_BLAST = 4;
		public static final int SQUARE_BURST = 5;

		/**
		 * Ordered to match the mode codes above; TemplateMode_Box clamps the mode before indexing.
		 */
		public static final String[] NAMES = { "Burst", "Cone", "Box", "Line", "Square Blast", "Square Burst" };
	}

	/**
	 * Cells closer than this count as the same cell.
	 */
	private static final double EPSILON = 0.001;

	private String _id;
	private String _name;
	private int _mode;
	private Point _vector;
	private int _width;
	private Point2D _origin;
	private Color _color;
	private final ArrayList<Point2D> _cells;
	private Long _mapUIN;
	private String _owner;
	private Long _ownerUIN;
	private Long _tetheredUIN;
	/**
	 * Where the tethered creature stood when last seen, so its next move can be followed.
	 */
	private Point _tetherAt;
	private boolean _visible;
	private boolean _useDuration;

	public MapTemplate() {
		_id = UUID.randomUUID().toString();
		_name = "";
		_mode = Modes.BURST;
		// Default size of one unit along x.
		_vector = new Point(1, 0);
		_width = 0;
		_origin = new Point2D.Double();
		// Translucent red with alpha 100; paintImmediate falls back to the same colour when _color
		// is null.
		_color = new Color(255, 0, 0, 100);
		_cells = new ArrayList<>();
		_visible = true;
		_useDuration = false;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public int getMode() {
		return _mode;
	}

	public void setMode(int mode) {
		_mode = mode;
	}

	public Point getVector() {
		return _vector;
	}

	public void setVector(Point vector) {
		_vector = vector;
	}

	public void setVector(int x, int y) {
		_vector = new Point(x, y);
	}

	/**
	 * Width of a line, in squares.
	 */
	public int getWidth() {
		return _width;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public Point2D getOrigin() {
		return _origin;
	}

	public void setOrigin(Point2D origin) {
		// Copied into a Point2D.Double, so translate, which moves the origin in place, never
		// changes the caller's point; getOrigin returns this internal copy.
		_origin = (origin == null) ? null : new Point2D.Double(origin.getX(), origin.getY());
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		_color = color;
	}

	public Long getMapUIN() {
		return _mapUIN;
	}

	public void setMapUIN(Long mapUIN) {
		_mapUIN = mapUIN;
	}

	/**
	 * Name of the creature the template is attached to, or null.
	 */
	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		_owner = owner;
	}

	public Long getOwnerUIN() {
		return _ownerUIN;
	}

	public void setOwnerUIN(Long ownerUIN) {
		_ownerUIN = ownerUIN;
	}

	public Long getTetheredUIN() {
		return _tetheredUIN;
	}

	/**
	 * Remembers where the creature stands now, so the template keeps its place relative to it.
	 */
	public void setTetheredUIN(Long tetheredUIN) {
		_tetheredUIN = tetheredUIN;
		// Cleared first, so a failed or empty lookup leaves no stale position; the next matching
		// recognizeMobMoved then only records where the creature is, without moving the template.
		_tetherAt = null;
		if (null != tetheredUIN) {
			try {
				AbstractCreatureInPlay creature = Rules.getInstance().getAbstractApp().accessCreature(tetheredUIN);
				if (null != creature)
					_tetherAt = creature.getLocation();
			} catch (Exception e) {
				// A failed lookup is only logged; the tether id stays set.
				LoggingManager.debug(MapTemplate.class, "Tethered creature not found: " + tetheredUIN);
			}
		}
	}

	/**
	 * This template when it is tethered to a creature, otherwise null.
	 */
	public Tethered getTether() {
		return (null == _tetheredUIN) ? null : this;
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public boolean isUseDuration() {
		return _useDuration;
	}

	public void setUseDuration(boolean useDuration) {
		_useDuration = useDuration;
	}

	// cells

	/**
	 * The live list of covered cells, each the top-left corner of a one-unit square.
	 */
	public ArrayList<Point2D> accessCells() {
		return _cells;
	}

	public void clear() {
		_cells.clear();
	}

	private int indexOfCell(Point2D cell) {
		for (int i = 0; i < _cells.size(); i++) {
			Point2D c = _cells.get(i);
			// Cells match within EPSILON on both axes, so (2.0004, 3) finds (2, 3).
			if (Math.abs(c.getX() - cell.getX()) < EPSILON && Math.abs(c.getY() - cell.getY()) < EPSILON)
				return i;
		}
		return -1;
	}

	/**
	 * Adds the cell, or takes it away when it is already covered. A copy of the point is kept.
	 */
	public void toggleCell(Point2D cell) {
		int index = indexOfCell(cell);
		// A cell already present is removed, so two identical calls leave the template as it was.
		if (index >= 0)
			_cells.remove(index);
		else
			_cells.add(new Point2D.Double(cell.getX(), cell.getY()));
	}

	/**
	 * Toggles the cell and, when asked, repaints the current map view.
	 */
	public void toggleCell(Point2D.Double cell, boolean repaint) {
		toggleCell(cell);
		if (repaint) {
			try {
				// The view is reached through the app singleton; if that fails, the cell has still
				// been toggled and only a debug line is logged.
				Rules.getInstance().getAbstractApp().accessMapView().repaint();
			} catch (Exception e) {
				LoggingManager.debug(MapTemplate.class, "No map view to repaint");
			}
		}
	}

	/**
	 * True when the point lies in one of the covered cells. A cell at (3.5, 2) holds points from
	 * 3.5 up to but not including 4.5 across, and 2 up to 3 down.
	 */
	public boolean isCellCovered(Point2D point) {
		for (Point2D c : _cells) {
			// A linear scan. Both bounds are lowered by EPSILON, so a point a hair below a cell's
			// left or top edge, such as 3.4995 for a cell at 3.5, still counts as inside that
			// cell.
			if (point.getX() >= c.getX() - EPSILON && point.getX() < c.getX() + 1 - EPSILON
					&& point.getY() >= c.getY() - EPSILON && point.getY() < c.getY() + 1 - EPSILON)
				return true;
		}
		return false;
	}


	private void translate(double dx, double dy) {
		// Cells are moved in place; toggleCell stores copies, so no point passed to it moves along
		// with them.
		for (Point2D c : _cells)
			c.setLocation(c.getX() + dx, c.getY() + dy);
		if (null != _origin)
			_origin.setLocation(_origin.getX() + dx, _origin.getY() + dy);
	}

	/**
	 * Fills every covered cell with the template colour and outlines the area.
	 */
	public void paintImmediate(Graphics2D g2, GenericMapView mapView) {
		// The colour and stroke are saved and then restored, so later painting on the same
		// Graphics2D is unaffected.
		Color color = g2.getColor();
		Stroke stroke = g2.getStroke();
		Color fill = (null == _color) ? new Color(255, 0, 0, 100) : _color;
		// The outline is the fill colour with 80 more alpha, capped at 255: the default alpha of
		// 100 gives 180.
		Color edge = new Color(fill.getRed(), fill.getGreen(), fill.getBlue(), Math.min(255, fill.getAlpha() + 80));
		g2.setStroke(new BasicStroke(1f));
		for (Point2D c : _cells) {
			Rectangle r = mapView.getCellBounds(c);
			// Cells the view gives no bounds for are skipped.
			if (null == r)
				continue;
			g2.setColor(fill);
			g2.fill(r);
			g2.setColor(edge);
			g2.draw(r);
		}
		g2.setColor(color);
		g2.setStroke(stroke);
	}

	// Tethered

	/**
	 * Shifts the template by the tethered creature's step.
	 */
	@Override
	public void recognizeMobMoved(GenericMapObject mob) {
		// Moves of other objects are ignored; the null check comes first so that unboxing
		// _tetheredUIN can't throw.
		if (null == _tetheredUIN || mob.getUIN() != _tetheredUIN.longValue())
			return;
		Point at = mob.getLocation();
		if (null == at)
			return;
		// For example, remembered at (4, 4) with the creature now at (6, 3), every cell and the
		// origin shift by (2, -1).
		if (null != _tetherAt)
			translate(at.x - _tetherAt.x, at.y - _tetherAt.y);
		_tetherAt = at;
	}

	@Override
	public void attach(GenericMapModel model) {
		// The contains check keeps a repeated attach from listing the template twice.
		if (!model.getTemplates().contains(this))
			model.getTemplates().add(this);
	}

	@Override
	public void detach(GenericMapModel model) {
		model.getTemplates().remove(this);
	}

	@Override
	public String toString() {
		return _name;
	}

//-----UNSAFE [begin]

	@Deprecated
	public ArrayList<Point2D> getCells() {
		return _cells;
	}

	@Deprecated
	public void setCells(ArrayList<Point2D> cells) {
		// Fills the existing final list, so references from accessCells stay live; the points are
		// kept as given, not copied.
		_cells.clear();
		_cells.addAll(cells);
	}

//-----UNSAFE [end]
}
