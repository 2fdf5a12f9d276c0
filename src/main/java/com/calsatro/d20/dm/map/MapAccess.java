/*
 * Resolves map UINs through the lookup function and keeps one ShadowCaster per UIN. When no
 * shadows were poked in for a map, they are computed from the map the first time they are asked
 * for. isHiddenByFogOfWar uses both: it tests the object's cell against the easy-fog grid, then
 * tests its footprint centre against negative space and each region. Lit areas are fetched only
 * when a shadow region holds that centre.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.geometry.ShadowRepair;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Finds maps by UIN and keeps the shadows worked out for each, in map space, so questions of the
 * kind "does fog hide this?" can be answered for one viewer without a view.
 */
public final class MapAccess {

	private final Function<Long, ? extends GenericMapModel> _lookup;
	private final ShadowRepair _repair;
	/**
	 * Keyed by map UIN; a null computation is never stored, so a map without a view is computed
	 * again on every peek.
	 */
	private final Map<Long, ShadowCaster> _shadows = new HashMap<>();

	public MapAccess(Function<Long, ? extends GenericMapModel> lookup, ShadowRepair repair) {
		_lookup = lookup;
		_repair = repair;
	}

	/**
	 * The map with the UIN; empty for null or an unknown UIN.
	 */
	public Optional<GenericMapModel> optMap(Long uin) {
		if (null == uin)
			return Optional.empty();
		return Optional.ofNullable(_lookup.apply(uin));
	}

	public void pokeShadows(Long uin, ShadowCaster shadows) {
		_shadows.put(uin, shadows);
	}

	/**
	 * The shadows kept for the map, worked out for every visible light when none were kept.
	 * Null without a map view to compute them for.
	 */
	public ShadowCaster peekShadows(Long uin) {
		ShadowCaster shadows = _shadows.get(uin);
		if (null == shadows) {
			Optional<GenericMapModel> map = optMap(uin);
			if (map.isPresent()) {
				shadows = ShadowCaster.computeTrivial(map.get(), _repair);
				if (null != shadows)
					_shadows.put(uin, shadows);
			}
		}
		return shadows;
	}

	/**
	 * Whether fog covers the middle of the object's footprint: a fogged easy-fog cell, a region
	 * in force, a shadow region where no light reaches, or uncovered ground when the map hides
	 * what no region holds. An object off every map is never hidden.
	 */
	public boolean isHiddenByFogOfWar(GenericMapObject mob) {
		Optional<GenericMapModel> opt = optMap(mob.getMapUIN());
		if (!opt.isPresent() || null == mob.getLocation())
			return false;
		GenericMapModel map = opt.get();
		Rectangle footprint = mob.getFootprint();
		Point2D.Double center = new Point2D.Double(footprint.getCenterX(), footprint.getCenterY());

		if (map.hasEasyFOW()) {
			boolean[][] fogged = map.peekEasyFOW();
			Point cell = mob.getLocation();
			// Each row is bounds-checked on its own, so a location off the grid falls through to
			// the region tests instead of throwing.
			if (cell.y >= 0 && cell.y < fogged.length && cell.x >= 0 && cell.x < fogged[cell.y].length && fogged[cell.y][cell.x])
				return true;
		}

		// Without any regions, neither hidden negative space nor shadows apply.
		if (map.getFOWPolygons().isEmpty())
			return false;

		if (map.isHideNegativeSpace() && map.peekNegativeSpace().contains(center))
			return true;

		// Fetched lazily, at most once per call, and only when a shadow region holds the centre;
		// with no shadows it stays an empty Area, so every such shadow region hides.
		Area lit = null;
		for (Polygon polygon : map.getFOWPolygons()) {
			if (!(polygon.isVisible() || polygon.isShadow()))
				continue;
			if (!GenericMapView.normalize(polygon).contains(center))
				continue;
			// A visible non-shadow region holding the centre hides outright; a shadow region hides
			// only where the lit area misses the centre.
			if (!polygon.isShadow())
				return true;
			if (null == lit) {
				ShadowCaster shadows = peekShadows(map.getUIN());
				lit = (null == shadows) ? new Area() : shadows.peekCombinedVisibleArea();
			}
			if (!lit.contains(center))
				return true;
		}
		return false;
	}
}
