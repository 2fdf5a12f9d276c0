/*
 * Computes the area each map light illuminates, in view coordinates, and the union of the places
 * where lit areas overlap. compute() must run first. It loads the fog-of-war polygons, filters the
 * lights, and keeps or replaces each light's bundle. It then runs the casting pass, which starts
 * each light from a circle or arc and subtracts the wedge of shadow behind every opaque polygon
 * segment that faces it. peekVisibleArea, peekCombinedVisibleArea and accessLightOverlaps read the
 * results afterwards. The methods share mutable scratch points and lines held in fields, so calls
 * on one instance overwrite each other's intermediate values.
 */
package com.calsatro.d20.common.geometry;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.MobFilter;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.SpaceMap;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.pc.PC;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.Logger;

public class ShadowCaster {
	private static final Logger lg = LoggingManager.getLogger(ShadowCaster.class);
	/**
	 * Converts world coordinates to view and pixel coordinates; every stored area is built from
	 * points passed through this map.
	 */
	private final SpaceMap _map;

	private java.awt.geom.Rectangle2D.Double _lightBounds = null;

	/**
	 * Fog-of-war polygons from the last compute; null before then, in which case
	 * isPointBeneathFogOfWar catches the failed iteration and answers false.
	 */
	private LinkedList<Polygon> _polygons = null;
	/**
	 * Rebuilt on each casting pass and never cleared between lights, so a polygon touching several
	 * lights' bounds appears once per such light.
	 */
	private List<Polygon> _filteredPolygons = null;

	/**
	 * When true, a visible mask cuts its shape out of a light only while the light is not isAbove
	 * that mask.
	 */
	private final boolean _ignoreMasks;

	/**
	 * Holds one light's visible area; a new bundle starts empty, and that zero-width area makes
	 * the next pass rebuild the light's base circle or arc.
	 */
	private static class LightBundle {
		private final Light _light;
		private Area _visibleArea;

		LightBundle(Light light) {
			this._light = light;
			this._visibleArea = new Area();
		}
	}

	private LinkedList<Light> _lights = null;

	/**
	 * Identity-keyed, so two Light objects that are equal but distinct get separate bundles; stays
	 * null until the first compute.
	 */
	private Map<Light, LightBundle> _lightBundles;
	
	/**
	 * Equals sqrt(2), the distance from a square's centre to its corner per unit of half-side;
	 * radius 10 gives wedges 14.14 long, reaching the corners of the light's bounding square.
	 */
	private final double _extendRadiusFactor = Math.sin(Math.toRadians(45.0)) * 2.0;

	private Area _overlaps = null;
	private Area _combinedVisibleArea = null;

	private final Point2D.Double mid = new Point2D.Double();
	private final Point2D.Double midFar = new Point2D.Double();
	private final Point2D.Double ray = new Point2D.Double();
	/**
	 * The current light's position in view coordinates, set before its segments are processed and
	 * read by createBothWedges.
	 */
	private Point2D.Double lvp = new Point2D.Double();
	
	private final Point2D.Double p1 = new Point2D.Double();
	private final Point2D.Double p2 = new Point2D.Double();
	private final Point2D.Double p3 = new Point2D.Double();
	private final Point2D.Double p4 = new Point2D.Double();
	private final Point2D.Double wp1 = new Point2D.Double();
	private final Point2D.Double wp2 = new Point2D.Double();

	/**
	 * After each wedge, these hold the rays from the light's view position to the wedge's three
	 * far points.
	 */
	public Line2D.Double _l1 = new Line2D.Double();
	public Line2D.Double _l2 = new Line2D.Double();
	public Line2D.Double _l3 = new Line2D.Double();
	
	private final Line2D.Double _l4 = new Line2D.Double();

	/**
	 * Scratch corners used by mapBoundsFromWorldToView.
	 */
	public final Point2D.Double _p1 = new Point2D.Double();
	public final Point2D.Double _p2 = new Point2D.Double();
	public final Point2D.Double _p3 = new Point2D.Double();

	private final ShadowRepair _repair;

	private boolean useRepair = false;
	
	// ---------------------------------

	public ShadowCaster(SpaceMap map, ShadowRepair repair) {
		this(map, false, repair);
	}

	public ShadowCaster(SpaceMap map, boolean ignoreMasks, ShadowRepair repair) {
		this._map = map;
		this._ignoreMasks = ignoreMasks;
		this._repair = repair;
	}

	// ---------------------------------

	public Area accessLightOverlaps() {
		return _overlaps;
	}

	// ---------------------------------
	
	public static IdentityHashMap<Polygon, Shape> polygonAreas(List<Polygon> polys, SpaceMap map) {
		IdentityHashMap<Polygon, Shape> shapes = new IdentityHashMap<Polygon, Shape>();
		try {
			for (Polygon polygon : polys) {
				if (polygon.isShadow()) {
					Shape shape = ShadowRender.getInstance().buildPolygon(polygon, map);
					shapes.put(polygon, shape);
				}
			}
		}
		catch (Exception e) {}
		return shapes;
	}

	// ---------------------------------
	
	public boolean isPointBeneathFogOfWar(Point2D.Double point) {
		IdentityHashMap<Polygon, Shape> polygonAreas = polygonAreas(this._polygons, this._map);
		if (isLightBeneathWall(point, polygonAreas)) {
			return true;
		}
		return false;
	}

	/**
	 * Walls always count, while masks and doors count only when visible. A point inside a shape,
	 * or within 0.25 of it on either axis (a 0.5 by 0.5 probe box), is beneath. A counted polygon
	 * with no shape ends the scan with false, as does any exception.
	 */
	private boolean isLightBeneathWall(Point2D.Double lightAt, IdentityHashMap<Polygon, Shape> polygonAreas) {
		try {
			for (Polygon polygon : this._polygons) {
				if (polygon.isShadow()) {
					if (!((polygon.isMask() || polygon.isDoor()) && polygon.isVisible()) && !polygon.isWall()) continue;
					Shape shape = polygonAreas.get(polygon);
					if (shape == null) {
						return false;
					}
					if (shape.contains(lightAt)) {
						return true;
					}
					if (shape.intersects(lightAt.getX() - 0.25, lightAt.getY() - 0.25, 0.5, 0.5)) {
						return true;
					}
				}
			}
			return false;
		}
		catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------

	private void computeCastedShadowObjectsByHalfAngle() {

		// A fresh list each pass, so polygons filtered for the previous pass do not carry over.
		this._filteredPolygons = new ArrayList<Polygon>();

		Area overlaps = new Area();

		// Refreshed first so the culling below uses the current viewport.
		Rules.getInstance().getAbstractApp().accessMapView().rebuildCellsVisible();
		Rectangle visibleMapBoundingRect = Rules.getInstance().getAbstractApp().accessMapView().getVisibleCells();

		// for each light
		for (Light light : this._lights) {
			if (!(light.isVisible() || light.isEnabled())) {
				continue;
			}

			// Equivalent to visible but disabled. Such a light is kept on the player side only
			// when its owner creature is owned by or public to the current user, and any lookup
			// failure skips it.
			if (!(light.isEnabled() || !light.isVisible())) {
				try {
					if (Rules.getInstance().getAbstractApp() instanceof PC) {
						if (!Rules.getInstance().getAbstractApp().accessCreature(light.getOwnerUIN()).isOwnedByOrPublic(Rules.getInstance().getAbstractApp().accessUsername()))
							continue;
					}
				}
				catch (Exception e) {
					continue;
				}
			}

			double radius = light.getRadius();
			Point2D.Double lc = light.getPosition();

			boolean lightMoved = false;
			// A change on either axis counts as movement and forces the base shape to be rebuilt.
			lightMoved = (light.getPreviousPosition().getX() != light.getPosition().getX()) || (light.getPreviousPosition().getY() != light.getPosition().getY());

			// A world-space square of side 2 x radius, e.g. radius 5 at (10,10) spans
			// (5,5)-(15,15). It is tested against the visible cells before conversion to view, and
			// lights entirely outside are skipped.
			java.awt.geom.Rectangle2D _lightBounds = new java.awt.geom.Rectangle2D.Double(lc.getX() - radius, lc.getY() - radius, radius * 2, radius * 2);

			// test light bounds against visibleMapBoundingRect, if it doesn't intersect then continue the loop.
			if (_lightBounds.getMaxX() < visibleMapBoundingRect.getMinX() || _lightBounds.getMaxY() < visibleMapBoundingRect.getMinY() || _lightBounds.getMinX() > visibleMapBoundingRect.getMaxX()
					|| _lightBounds.getMinY() > visibleMapBoundingRect.getMaxY()) continue;

			mapBoundsFromWorldToView(_lightBounds);
			IdentityHashMap<Polygon, Shape> polygonAreas = polygonAreas(this._polygons, this._map);
			Point2D.Double lightAt = new Point2D.Double(_lightBounds.getCenterX(), _lightBounds.getCenterY());
			// A light inside or touching a counted wall gets no update this pass and keeps
			// whatever area its bundle already holds.
			if (isLightBeneathWall(lightAt, polygonAreas)) continue;

			for (Map.Entry<Polygon, Shape> entry : polygonAreas(this._polygons, this._map).entrySet()) {
				if (!entry.getValue().intersects(_lightBounds)) continue;
				this._filteredPolygons.add(entry.getKey());
			}
			// Shapes are rebuilt for the filtered list only, for the mask subtraction below.
			polygonAreas = polygonAreas(this._filteredPolygons, this._map);

			Point2D.Double lPos = light.getPosition();
			this.lvp = this._map.mapFromWorldToView(lPos);
			Point2D.Double rwp = this._map.mapFromWorldToPixel(radius, radius);

			// A new bundle's empty area has width 0, so first-seen, forced and moved lights all
			// get a fresh base shape here.
			if (lightMoved || this.peekVisibleArea(light).getBounds().width == 0) {
				if (lg.isDebugEnabled()) {
					lg.debug("light moved...");
				}
				if (light.getArc() != 0 && light.getArc() != 360) {
					// Integer division sets the arc's segment count out of 12 per full turn. Arc
					// 90 gives 4 pieces and 3.0 segments, arc 120 gives 4.0, and arc 270 gives 1
					// piece and 12.0.
					int numPieces = 360 / light.getArc();
					double arrayResolution = 12;
					double segCount = arrayResolution / numPieces;
					java.awt.geom.GeneralPath arc = MathUtilities.createArcCenteredOn(this.lvp.x, this.lvp.y, light.getFacing(), rwp.x, light.getArc(), segCount);
					this.pokeVisibleArea(light, new Area(arc));
				}
				else {
					GeneralPath circle = MathUtilities.createCircleCenteredOn(this.lvp.x, this.lvp.y, rwp.x, 12.0);
					this.pokeVisibleArea(light, new Area(circle));
				}
			}

			// This is the bundle's own Area object, so the subtractions below change the stored
			// area in place.
			Area visibleArea = this.peekVisibleArea(light);

			Area lightCSO = new Area();
			GeneralPath cso = new GeneralPath();
			for (Polygon poly : this._filteredPolygons) {
				boolean isAbove = false;
				Polygon.Types type = poly.getType();
				boolean visible = poly.isVisible();
				double elevation = light.getElevation();
				// Hidden polygons get height checks by default, but walls, doors and edges that
				// have a height range get them only while visible.
				boolean consider = !visible;
				if (type == Polygon.Types.WALL || type == Polygon.Types.DOOR || type == Polygon.Types.EDGE) {
					if (!(poly.getHeightElevation() == 0.0 && poly.getHeightSize() == 0.0)) {
						consider = visible;
					}
				}
				// Top of the polygon's height span, e.g. elevation 0 with size 10 gives a ceiling
				// of 10.
				double ceiling = poly.getHeightElevation() + poly.getHeightSize();
				if (consider) {
					// Masks and doors with a height count as isAbove when the light sits within
					// the span; a light at 5 is inside a 0-10 door, one at 12 is not. Flat ones
					// count as isAbove when the light is at or above the ceiling.
					if (type == Polygon.Types.MASK || type == Polygon.Types.DOOR) {
						if (poly.getHeightSize() != 0.0) {
							if (elevation >= poly.getHeightElevation() && elevation <= ceiling) {
								isAbove = true;
							}
						}
						else if (elevation >= ceiling) {
							isAbove = true;
						}
					}
					else if (type == Polygon.Types.EDGE) {
						if (poly.getHeightSize() != 0.0) {
							if (elevation >= poly.getHeightElevation() && elevation <= ceiling) {
								isAbove = true;
							}
						}
						else if (elevation >= ceiling) {
							isAbove = true;
						}
					}
					else if (poly.getHeightSize() != 0.0) {
						if (elevation < poly.getHeightElevation()) {
							isAbove = true;
						}
						else if (elevation >= ceiling) {
							isAbove = true;
						}
					}
				}

				if (!poly.isShadow()) continue;

				// Hidden walls, doors and edges cast shadow only if isAbove, and isAbove then
				// blocks every segment below, so in effect they cast nothing.
				if (type == Polygon.Types.WALL || type == Polygon.Types.DOOR || type == Polygon.Types.EDGE) {
					if (!(visible || isAbove)) continue;
				}
				else if (type == Polygon.Types.MASK) {
					if (!visible && isAbove) continue;
					// Masks remove their whole footprint from the light instead of casting wedges,
					// falling back to the polygon's bounds rectangle when no shape was built.
					if ((!this._ignoreMasks && visible) || !isAbove) {
						Shape polyShape = polygonAreas.get(poly);
						Area polyArea;
						if (polyShape == null) {
							polyArea = new Area(poly.getBounds());
						}
						else {
							polyArea = new Area(polyShape);
						}
						visibleArea.subtract(polyArea);
						continue;
					}
				}
				java.awt.geom.Rectangle2D polyBounds = poly.getBoundsTransformed();
				mapBoundsFromWorldToView(polyBounds);

				LinkedList<Segment> pSegments = poly.getSegments();
				// processSegment subtracts the accumulated wedges after each segment, and
				// subtracting the same region again leaves the area unchanged.
				lightCSO.reset();
				for (Segment segment : pSegments) {
					// Transparent segments never cast, and a polygon the light is isAbove casts
					// nothing at all.
					if (!segment.isOpaque() || isAbove) continue;
					processSegment(light, lPos, _lightBounds, visibleArea, lightCSO, cso, poly, pSegments, segment);
				}
			}

			this.useRepair = true;

			// Only polygonal areas are replaced by the scrubbed copy. A curved area remains the
			// bundle's own object, already carrying the subtractions.
			if (visibleArea != null && visibleArea.isPolygonal()) {
				if (this.useRepair) {
					try {
						this.pokeVisibleArea(light, this._repair.scrubArea(visibleArea));
					}
					catch (Exception e) {
						this.pokeVisibleArea(light, visibleArea);
					}
				}
				else {
					this.pokeVisibleArea(light, visibleArea);
				}
			}

			// Marks the bundle as current, so the next compute keeps it while the light stays put.
			light.setCalculatedAtPosition(light.getPosition());
		}

		boolean handleOverlap = true;
		if (handleOverlap) {
			HashMap<Object, Object> checked = new HashMap<Object, Object>();

			// for each light, check if it intersects with each other light.
			for (Light light : this._lights) {
				if (!(light.isVisible() || light.isEnabled())) {
					continue;
				}
				if (!(light.isEnabled() || !light.isVisible())) {
					try {
						if (Rules.getInstance().getAbstractApp() instanceof PC) {
							if (!Rules.getInstance().getAbstractApp().accessCreature(light.getOwnerUIN()).isOwnedByOrPublic(Rules.getInstance().getAbstractApp().accessUsername()))
								continue;
						}
					}
					catch (Exception e) {
						continue;
					}
				}

				double radius = light.getRadius();
				Point2D.Double lc = light.getPosition();
				java.awt.geom.Rectangle2D lightBounds = new java.awt.geom.Rectangle2D.Double(lc.getX() - radius, lc.getY() - radius, radius * 2, radius * 2);
				mapBoundsFromWorldToView(lightBounds);

				for (Light otherlight : this._lights) {
					if (!(light.isVisible() || light.isEnabled())) {
						continue;
					}
					if (!(light.isEnabled() || !light.isVisible())) {
						try {
							if (Rules.getInstance().getAbstractApp() instanceof PC) {
								if (!Rules.getInstance().getAbstractApp().accessCreature(light.getOwnerUIN()).isOwnedByOrPublic(Rules.getInstance().getAbstractApp().accessUsername()))
									continue;
							}
						}
						catch (Exception e) {
							continue;
						}
					}
					if (otherlight.equals(light)) continue;
					checked.put(light, otherlight);
					checked.put(otherlight, light);

					double or = otherlight.getRadius();
					Point2D.Double olc = otherlight.getPosition();
					java.awt.geom.Rectangle2D otherLightBounds = new java.awt.geom.Rectangle2D.Double(olc.getX() - or, olc.getY() - or, or * 2, or * 2);
					mapBoundsFromWorldToView(otherLightBounds);
					if (!lightBounds.intersects(otherLightBounds)) continue;

					// Copied first, because peekVisibleArea returns the live stored area and
					// intersect would otherwise shrink it.
					Area O = new Area(this.peekVisibleArea(light));
					O.intersect(this.peekVisibleArea(otherlight));
					overlaps.add(O);
				}
			}
			checked.clear();
		}
		this._overlaps = overlaps;
	}
	// ---------------------------------


	public List<Polygon> getFilteredPolygons() {
		return this._filteredPolygons;
	}

	public List<Polygon> getAllPolygons() {
		return this._polygons;
	}

	/**
	 * Sets segment.type as follows: 0 casts a wedge, 2 is occluded, 1 has the light on the
	 * segment's line, and 3 is out of the light's reach. Endpoints are taken to world space first.
	 * The side test picks which endpoint the bisecting ray starts from, and the occlusion test
	 * gets the endpoints swapped for side -1.
	 */
	private void processSegment(Light light, Point2D.Double lPos, java.awt.geom.Rectangle2D lightBounds, Area visibleArea, Area lightCSO, java.awt.geom.GeneralPath cso, Polygon poly, LinkedList<Segment> pSegments, Segment segment) {
		this.p1.setLocation(segment.peekStartPoint());
		this.p2.setLocation(segment.peekEndPoint());
		poly.localToWorldSpace(this.p1, this.wp1);
		poly.localToWorldSpace(this.p2, this.wp2);

		if (light.isSegmentInLightsReach(this.wp1, this.wp2)) {
			int side = MathUtilities.whichSideOfLine(this.wp1, this.wp2, lPos);
			if (side == 1) {
				segment.type = 0;
				if (this.isSegmentOccluded(this.wp1, this.wp2, pSegments, poly, lPos)) {
					segment.type = 2;
					return;
				}

				cso.reset();
				// Negated half of the angle the segment subtends at the light; rotating the ray
				// toward one endpoint by it gives the bisector toward the segment's middle.
				double hAngle = MathUtilities.computeAngleWithPoints(lPos, this.wp1, this.wp2);
				hAngle /= -2.0;

				double d1 = light.distanceFromPoint(this.wp1);
				double d2 = light.distanceFromPoint(this.wp2);
				// When either endpoint lies beyond sqrt(2) x radius, the farther endpoint's
				// distance is used instead; radius 10 with endpoints at 12 and 16 extends the
				// wedge to 16.
				double lightExtendRadius = light.getRadius()*this._extendRadiusFactor;

				if (d1 > lightExtendRadius || d2 > lightExtendRadius) {
					if (d1 < d2) {
						lightExtendRadius = d2;
					}
					else {
						lightExtendRadius = d1;
					}
				}
				MathUtilities.normalizedVector(lPos, this.wp2, this.ray);
				MathUtilities.rotatePoint(hAngle, this.ray, this.midFar);
				this.midFar.setLocation(this.midFar.x * lightExtendRadius + lPos.x, this.midFar.y * lightExtendRadius + lPos.y);

				// mid is where the bisector meets the segment, becoming the wedge's near middle
				// point.
				MathUtilities.lineLineIntersection(lPos.x, lPos.y, this.midFar.x, this.midFar.y, this.wp1.x, this.wp1.y, this.wp2.x, this.wp2.y, this.mid);

				this.createBothWedges(cso, lightExtendRadius, this.lvp, lPos, this.ray, this.midFar, this.mid, this.wp1, this.wp2);
				
				lightCSO.add(new Area(cso));
			}
			else if (side == -1) {
				segment.type = 0;
				if (this.isSegmentOccluded(this.wp2, this.wp1, pSegments, poly, lPos)) {
					segment.type = 2;
					// Returning skips the subtraction below, but wedges from earlier segments were
					// already subtracted by their own calls.
					return;
				}

				cso.reset();
				double hAngle = MathUtilities.computeAngleWithPoints(lPos, this.wp1, this.wp2);
				hAngle /= -2.0;

				double d1 = light.distanceFromPoint(this.wp1);
				double d2 = light.distanceFromPoint(this.wp2);
				double lightExtendRadius = light.getRadius()*this._extendRadiusFactor;
				if (d1 > lightExtendRadius || d2 > lightExtendRadius) {
					if (d1 < d2) {
						lightExtendRadius = d2;
					}
					else {
						lightExtendRadius = d1;
					}
				}
				MathUtilities.normalizedVector(lPos, this.wp1, this.ray);
				MathUtilities.rotatePoint(hAngle, this.ray, this.midFar);
				this.midFar.setLocation(this.midFar.x * lightExtendRadius + lPos.x, this.midFar.y * lightExtendRadius + lPos.y);

				MathUtilities.lineLineIntersection(lPos.x, lPos.y, this.midFar.x, this.midFar.y, this.wp1.x, this.wp1.y, this.wp2.x, this.wp2.y, this.mid);

				this.createBothWedges(cso, lightExtendRadius, this.lvp, lPos, this.ray, this.midFar, this.mid, this.wp1, this.wp2);
				lightCSO.add(new Area(cso));
			}
			else {
				segment.type = 1;
			}
		}
		else {
			segment.type = 3;
		}

		if (visibleArea != null) {
			visibleArea.subtract(lightCSO);
		}
	}

	/**
	 * Traces wp1, mid and wp2, then the far points along the rays through wp2, through the
	 * bisector and through wp1, each converted to view. It closes a six-point shape covering
	 * everything behind the segment. It overwrites the caller's ray and the shared p4.
	 */
	private void createBothWedges(GeneralPath cso, double lightExtendRadius, Point2D.Double lvp, Point2D.Double lPos, Point2D.Double ray, Point2D.Double midFar, Point2D.Double mid, Point2D.Double wp1, Point2D.Double wp2) {
		Point2D.Double vp = new Point2D.Double();
		vp = this._map.mapFromWorldToView(wp1);
		cso.moveTo(vp.x, vp.y);
		vp = this._map.mapFromWorldToView(mid);
		cso.lineTo(vp.x, vp.y);
		vp = this._map.mapFromWorldToView(wp2);
		cso.lineTo(vp.x, vp.y);

		MathUtilities.normalizedVector(lPos, wp2, ray);
		this.p4.setLocation(ray.x * lightExtendRadius + lPos.x, ray.y * lightExtendRadius + lPos.y);
		vp = this._map.mapFromWorldToView(this.p4);
		cso.lineTo(vp.x, vp.y);
		this._l1.setLine(lvp, vp);

		vp = this._map.mapFromWorldToView(midFar);
		cso.lineTo(vp.x, vp.y);
		this._l2.setLine(lvp, vp);

		MathUtilities.normalizedVector(lPos, wp1, ray);
		this.p4.setLocation(ray.x * lightExtendRadius + lPos.x, ray.y * lightExtendRadius + lPos.y);
		vp = this._map.mapFromWorldToView(this.p4);
		cso.lineTo(vp.x, vp.y);
		this._l3.setLine(lvp, vp);

		cso.closePath();
		
	}

	/**
	 * Decides whether another segment of the same polygon sits between the light and both
	 * endpoints. Any exception would reach the caller's catch.
	 */
	private boolean isSegmentOccluded(Point2D.Double fp1, Point2D.Double fp2, LinkedList<Segment> segments, Polygon poly, Point2D lightPos) {

		int a = 0, b = 0;
		int segIndex = 0;
		Point2D.Double n1 = new Point2D.Double();
		Point2D.Double n2 = new Point2D.Double();

		Point2D.Double wp1 = new Point2D.Double();
		Point2D.Double wp2 = new Point2D.Double();

		for (Segment segment : segments) {
			this.p3.setLocation(segment.peekStartPoint());
			this.p4.setLocation(segment.peekEndPoint());

			poly.localToWorldSpace(this.p3, wp1);
			poly.localToWorldSpace(this.p4, wp2);

			segIndex++;

			// The tested segment itself, matched by endpoints in order, is skipped.
			if (MathUtilities.areEqual(fp1, wp1) && MathUtilities.areEqual(fp2, wp2)) continue;

			// Every branch for a segment sharing an endpoint ends in continue, so an adjacent
			// segment never counts as blocking.
			if (MathUtilities.areEqual(wp1, fp1) || MathUtilities.areEqual(wp1, fp2)) {

				int sideSeg = MathUtilities.whichSideOfLine(fp1, fp2, wp2);
				if (1 == sideSeg) {
					if (Polygon.Types.DOOR == poly.getType() || Polygon.Types.EDGE == poly.getType()) continue;
				}
				else if (-1 == sideSeg) {
					if (Polygon.Types.DOOR != poly.getType() && Polygon.Types.EDGE != poly.getType()) continue;
				}
				else continue;
				continue;
			}

			if (MathUtilities.areEqual(wp2, fp1) || MathUtilities.areEqual(wp2, fp2)) {
				int sideSeg = MathUtilities.whichSideOfLine(fp1, fp2, wp1);
				if (1 != sideSeg) {
					if (Polygon.Types.DOOR == poly.getType() || Polygon.Types.EDGE == poly.getType()) continue;
				}
				else continue;
				if (-1 != sideSeg) {
					if (Polygon.Types.DOOR == poly.getType() || Polygon.Types.EDGE == poly.getType()) continue;
				}
				else continue;
				continue;
			}

			// Tests whether this segment crosses the sight line from the light to each endpoint;
			// crossing both means the tested segment is hidden.
			a = MathUtilities.lineIntersectsLine(wp1, wp2, lightPos, fp1);
			b = MathUtilities.lineIntersectsLine(wp1, wp2, lightPos, fp2);

			if (a == 1 && b == 1) {

				return true;
			}

			// segIndex already points past the current segment, so this fetches the following one,
			// wrapping to the first after the last.
			Segment next = null;
			if (segIndex < segments.size()) {
				next = segments.get(segIndex);
			}
			else {
				next = segments.getFirst();
			}

			n1.setLocation(next.peekStartPoint());
			n2.setLocation(next.peekEndPoint());

			poly.localToWorldSpace(n1, wp1);
			poly.localToWorldSpace(n2, wp2);

			// A segment blocking one sight line together with the following segment blocking the
			// other also hides the tested segment.
			if (a == 1) {

				b = MathUtilities.lineIntersectsLine(wp1, wp2, lightPos, fp2);

				if (b == 1) {
					return true;
				}
			}

			if (b == 1) {

				a = MathUtilities.lineIntersectsLine(wp1, wp2, lightPos, fp1);

				if (a == 1) {
					return true;
				}
			}
		}

		return false; // good to go
	}

	// ---------------------------------

	public void compute(GenericMapModel model, boolean force) {
		// Any exception is logged at debug level and swallowed, leaving bundles and polygons as
		// far as the failed run updated them.
		try {
			compute(model, force, Optional.empty());
		} catch (Exception e) {
			lg.debug("Concurrent modification error likely due to filtered polygons.  swap arraylist for CopyOnWriteArrayList...");
		}
	}
	
	
	/**
	 * With a username, a light must be visible and either enabled or owned by that player; without
	 * one, visibility alone decides. Duplicates by equals are dropped.
	 */
	private static LinkedList<Light> filterLights(GenericMapModel map, Optional<String> optPCUsername) {
		LinkedList<Light> lights = new LinkedList<Light>();
		if (optPCUsername.isPresent()) {
			String pcUsername = optPCUsername.get();
			for(Light light : map.getLights())
				if ((light.isEnabled() || isLightOwned(light, pcUsername, map)) && light.isVisible())
					if (!lights.contains(light)) {
						lights.add(light);
					}
		} else {
			for(Light light : map.getLights())
				if (light.isVisible())
					if (!lights.contains(light))
						lights.add(light);
		}
		
		return lights;
	}

	public void compute(GenericMapModel map, boolean force, Optional<String> optPCUsername) {
		// Forcing, or the first call, discards every bundle, so each light gets an empty area and
		// a rebuilt base shape.
		if (force || _lightBundles == null) {
			this._lightBundles = new IdentityHashMap<Light, LightBundle>();
		}

		this._combinedVisibleArea = new Area();

		if (null != map) {
			this._polygons = map.getFOWPolygons();
			this._lights = filterLights(map, optPCUsername);
			
			for (Light light : this._lights) {
				if (!_lightBundles.containsKey(light)) {
					_lightBundles.put(light, new LightBundle(light));
					_combinedVisibleArea.add(peekVisibleArea(light));
				} else {
					// A light calculated at a different position than it now occupies gets a fresh
					// bundle, so its area is rebuilt rather than cut further.
					if (!light.getCalculatedAtPosition().equals(light.getPosition())) {
						_lightBundles.put(light, new LightBundle(light));
						_combinedVisibleArea.add(peekVisibleArea(light));
					}
				}
			}
		} else {
			// With no map, the pass still runs over empty lists and leaves an empty overlap area.
			this._polygons = new LinkedList<Polygon>();
			this._lights = new LinkedList<Light>();
		}

		this.computeCastedShadowObjectsByHalfAngle();
	}

	/**
	 * True when any creature owned by or public to the user matches the owned-light filter for
	 * this light.
	 */
	private static boolean isLightOwned(Light light, String pcUsername, GenericMapModel map) {
		MobFilter filter = MobFilter.ownedLight(light);
		for (AbstractCreatureInPlay ctr : map.getCreatures()) {
			if (ctr.isOwnedByOrPublic(pcUsername) && filter.apply(ctr)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------

	public final void mapBoundsFromWorldToView(java.awt.geom.Rectangle2D bounds) {
		this._p1.setLocation(bounds.getMinX(), bounds.getMinY());
		this._p2.setLocation(bounds.getMaxX(), bounds.getMaxY());

		Point2D.Double wp1 = this._map.mapFromWorldToView(this._p1);
		Point2D.Double wp2 = this._map.mapFromWorldToView(this._p2);

		bounds.setFrameFromDiagonal(wp1, wp2);
	}

	/**
	 * Same mapping, written into viewBounds and leaving bounds untouched.
	 */
	public final void mapBoundsFromWorldToView(java.awt.geom.Rectangle2D bounds, java.awt.geom.Rectangle2D viewBounds) {
		this._p1.setLocation(bounds.getMinX(), bounds.getMinY());
		this._p2.setLocation(bounds.getMaxX(), bounds.getMaxY());

		Point2D.Double wp1 = this._map.mapFromWorldToView(this._p1);
		Point2D.Double wp2 = this._map.mapFromWorldToView(this._p2);

		viewBounds.setFrameFromDiagonal(wp1, wp2);
	}

	// ---------------------------------

	public Area peekVisibleArea(Light light) {
		try {
			LightBundle bundle = this._lightBundles.get(light);

			if (bundle != null) {

				
				java.awt.geom.Rectangle2D bounds = bundle._visibleArea.getBounds2D();
				if (bounds != null) {

					if (bounds.getWidth() == 0.0 && bounds.getHeight() == 0.0) {
						lg.debug("light bounds were zero...");
					}
					if (null != bundle) {
						return bundle._visibleArea;
					}
					else {
						lg.error("Failed to peek bundle for Light: " + light);
					}
				}
			}
			return new Area();
		}
		catch (NullPointerException npe) {
			lg.error("Failed to peek bundle for Light: " + light);
			Rules.getInstance().getAbstractApp().accessMapView().makeBufferDirty();
			Rules.getInstance().getAbstractApp().accessMapView().repaint();
			return new Area();
		}
	}

	/**
	 * Replaces the light's stored area; with no bundle the area is logged as lost and discarded,
	 * and it is returned either way.
	 */
	private Area pokeVisibleArea(Light light, Area area) {
		LightBundle bundle = this._lightBundles.get(light);
		if (null != bundle) {
			bundle._visibleArea = area;
		}
		else {
			lg.error("Failed to poke bundle for Light: " + light);
		}
		return area;
	}

	// ---------------------------------

	public Area peekCombinedVisibleArea() {
		// The union is rebuilt from all current bundles on each call. If an exception occurs,
		// whatever union was built so far is returned.
		this._combinedVisibleArea = new Area();
		try {
			if (this._lights != null) {
				for (Light light : this._lights) {
					this._combinedVisibleArea.add(this.peekVisibleArea(light));
				}
			}

			if (this._polygons != null) {
				for (Polygon poly : this._polygons) {
					if (!poly.isShadow() || !poly.isVisible()) continue;
				}
			}
		}
		catch (Exception e) {
			lg.warn("[warning] something is amiss in the peekCombinedVisibleArea method.");
		}

		return this._combinedVisibleArea;
	}

	// ---------------------------------

	public static ShadowCaster computeTrivial(GenericMapModel map, ShadowRepair repair) {
		return ShadowCaster.computeTrivial(map, Optional.empty(), repair);
	}
	
	public static ShadowCaster computeTrivial(DMMapModel map, ShadowRepair repair) {
		return ShadowCaster.computeTrivial(map, Optional.empty(), repair);
	}
	
	/**
	 * Returns null when the map view has no shadows. Otherwise it uses the trivial space map and
	 * always forces, so every light's area is built from scratch.
	 */
	public static ShadowCaster computeTrivial(GenericMapModel map, Optional<String> optPCUsername, ShadowRepair repair) {
		if (Rules.getInstance().getAbstractApp().accessMapView().peekShadows() == null) {
			return null;
		}
		ShadowCaster shadows = new ShadowCaster(new SpaceMap.Trivial(), repair);
		boolean dmView = true;
		shadows.compute(map, dmView, optPCUsername);
		return shadows;
	}

}
