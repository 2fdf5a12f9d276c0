/*
 * Collects fog-of-war polygons that a creature or a door touches, then turns that collection into
 * a decision for the DM. consider first snaps the creature's elevation to matching polygons when
 * auto-elevation is on. It then records a Hit for each visible mask it overlaps and each visible
 * non-wall shadow polygon it overlaps or lights. Hits build up in one ordered set across calls
 * until clear(), and prompt() passes this monitor to a DecisionVC_FogOfWarAutoPrompt.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public class FogOfWarActivityMonitor {
	private static final Logger lg = LoggingManager.getLogger(FogOfWarActivityMonitor.class);

    /**
     * A light and region intersection must exceed this bounding-box area in scanLights. For
     * example, bounds of 0.002 by 0.004 give 0.000008, so that intersection is ignored.
     */
    private static final double MIN_INTERSECTION_VOLUME = 0.00001;

    /**
     * Equality is by identity of both the creature and the polygon. The hash uses only the
     * creature's UIN, which stays consistent because equal hits share one creature.
     */
    static class Hit {
		final CreatureInPlay _mob;
		final Polygon _polygon;

		private Hit(final CreatureInPlay mobile, final Polygon polygon) {
			this._mob = mobile;
			this._polygon = polygon;
		}

		@Override
		public boolean equals(final Object o) {
			if (o instanceof Hit) {
				final Hit oHit = (Hit) o;
				if (this._mob == oHit._mob) {
					return this._polygon == oHit._polygon;
				}
			}
			return false;
		}

		@Override
		public int hashCode() {
			return (int) this._mob.getUIN();
		}
	}

	final DM _dm;
	/**
	 * Keeps insertion order and drops duplicates through Hit.equals, so considering the same
	 * creature against the same polygon again adds nothing.
	 */
	final Set<Hit> _hits = new LinkedHashSet<>();

	public FogOfWarActivityMonitor(final DM dm) {
		this._dm = dm;
	}

    /**
     * Records the first FOW door whose transformed bounds match and whose name matches ignoring
     * case, filed under the DM's creature. A null map gives false.
     */
    public boolean considerDoor( DMMapModel map, Polygon door ) {
    	if( null == map )
			return false;

		lg.warn("Considering FoW Door interaction for");
    	boolean hit = false;
        for (final Polygon polygon : map.getFOWPolygons()) {
            if( polygon.isDoor()
                    && polygon.getBoundsTransformed().equals(door.getBoundsTransformed())
                    && polygon.getName().equalsIgnoreCase(door.getName()) ) {
                lg.warn("    HIT!");
                this._hits.add(new Hit((CreatureInPlay) _dm.accessDMCreature(), polygon));
                hit = true;
                break;
            }
        }

        return hit;
    }

	public boolean consider(final CreatureInPlay mob, final DMMapModel map) {
		SwingSafe.throwIfNotEventThread();

		if (null == map) {
			return false;
		}

		final D20PreferencesModel preferences = _dm.accessPreferences();

		// Creatures with no owner are processed only when auto-elevation is on.
		final boolean useAutoElevation = preferences.accessBoolean("useAutoElevation") || map.isUseAutoElevation();
		final boolean prompt = preferences.accessBoolean("promptFogOfWar");
		if (null == mob.getOwner() && ! useAutoElevation) {
			return false;
		}

		lg.trace("Considering FoW interaction for: " + mob);

		final DMMapView mapView = _dm.accessMapViewNative();

		final Rectangle footprint = mapView.getFootprintBounds(mob.getFootprint());

		final ShadowCaster shadows = mapView.peekShadows();

		// Recomputed before the loop so that scanLights reads visible areas for the map as it is
		// now.
		shadows.compute(map, false);

		boolean push = false;
		boolean hit = false;
        for (final Polygon polygon : map.getFOWPolygons()) {
            lg.trace("  Considering polygon: " + polygon);

			final Polygon.Types type = polygon.getType();

			final GeneralPath area = ShadowRender.getInstance().buildPolygon(polygon, mapView);

            // Example: height y 10 and x 5 give floor 10 and ceiling 15. Elevation 20 snaps to 10,
            // while 12 and 10 stay as they are.
            if (useAutoElevation && (
					type == Polygon.Types.MASK
					|| type == Polygon.Types.DOOR
			)) {
				if( ! polygon.isVisible()
                        && (area.intersects(footprint)
                        || area.contains(footprint))) {
					final float elevation = (float) polygon.getHeight().y;
					final float ceiling = elevation + (float) polygon.getHeight().x;

					if ((mob.getElevation() <= elevation
                            || mob.getElevation() >= ceiling)
                            && mob.getElevation() != polygon.getHeight().y) {
						mob.setElevation((float) polygon.getHeight().y);
						push = true;

					}
				}

			} else if (useAutoElevation
                    && (type == Polygon.Types.WALL || type == Polygon.Types.EDGE)) {
				// Visible walls and edges snap elevation the same way as hidden masks and doors.
				if (polygon.isVisible()) {

					if( area.intersects(footprint)
                            || area.contains(footprint) ) {
						final float elevation = (float) polygon.getHeight().y;
						final float ceiling = elevation + (float) polygon.getHeight().x;

						if ((mob.getElevation() <= elevation
                                || mob.getElevation() >= ceiling)
                                && mob.getElevation() != polygon.getHeight().y) {
							mob.setElevation((float) polygon.getHeight().y);
							push = true;
						}
					}

				}
			}

			// Only visible polygons that are not edges can produce a hit, whatever their elevation
			// effect above.
			if (! polygon.isVisible()) {
				lg.trace("    IGNORE: !visible");
				continue;
            }
            else if (type == Polygon.Types.EDGE) {
            	continue;
			}

			boolean localHit = false;

			// A shadow polygon that is not a wall hits when a light reaches it or the footprint
			// overlaps it. Any other polygon hits only if it is a mask overlapping the footprint.
			if (polygon.isShadow()) {
				if (type == Polygon.Types.WALL) {
					lg.trace("    IGNORE: shadow + wall");
					continue;
				}

				localHit = this.scanLights(mob, area, shadows);

			} else if (type != Polygon.Types.MASK) {
				continue;
            }

			if (localHit || area.intersects(footprint)
                    || area.contains(footprint)) {
				lg.debug("    HIT!");

				this._hits.add(new Hit(mob, polygon));
				hit = true;
			}
		}

		// Hits are still recorded when prompting is off; only the return value is suppressed.
		if (!prompt) {
            return false;
        }
		return hit;
	}

	/**
	 * Off unless lightsPromptFogOfWar is set and the creature has an owner. Checks each visible
	 * light in turn and returns true on the first one that reaches the region.
	 */
	private boolean scanLights(final CreatureInPlay mob, final Shape region, final ShadowCaster shadows) {
		final D20PreferencesModel preferences = this._dm.accessPreferences();
		if (!preferences
                .accessBoolean("lightsPromptFogOfWar")) {
            return false;
        }
		if (null == mob.getOwner()) {
			return false;
        }

        for (final Light light : mob.getLights()) {
            if (!light.isVisible()) {
				continue;
            }
            final Area visibleArea = shadows.peekVisibleArea(light);

			// Containment of the bounds settles fully lit regions without building an Area.
			if( visibleArea.contains( region.getBounds2D() ) ) {
				return true;
			} else {
				//if visible area does not contain the region, then we need to see if any part is hit
				Area a = new Area( region );
				a.intersect( visibleArea );

				if( ! a.isEmpty() ) {
					System.out.println("scanLights: " + a);
					Rectangle2D bounds = a.getBounds2D();
					double volume = bounds.getWidth() * bounds.getHeight();

					if( volume > MIN_INTERSECTION_VOLUME ) {
						lg.debug("    Hit a light: " + light);
						return true;
					} else {
						lg.trace("    Intersection volume: " + volume + " less than minimum required: " + MIN_INTERSECTION_VOLUME);
					}
				}
			}
		}

		return false;
	}

	/**
	 * With autoAcceptFogOfWar set, the decision is committed at once and a user cancel is ignored.
	 */
	public void prompt() {
		final DecisionVC_FogOfWarAutoPrompt decision = new DecisionVC_FogOfWarAutoPrompt(this);

		if (this._dm.accessPreferences()
                .accessBoolean("autoAcceptFogOfWar")) {
			try {
				decision.commit();
			} catch (final UserVisibleException uve) {
				lg.error("Should never happen", uve);
			} catch (final UserCancelledException e) {
				;
			}
		} else {
			this._dm.demandDecision(decision);
        }
	}

	public void clear() {
		this._hits.clear();
	}
}
