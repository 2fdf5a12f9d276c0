/*
 * Holds the map-independent state of a thing placed on the map: a numeric UIN that alone decides
 * equality, the name and UIN of the map it sits on, a grid location and offset, elevation, a
 * movement model, and lists of tethered objects, lights, markers and templates. Subclasses supply
 * the footprint, image and painting. Location changes go through setLocation or translate, which
 * call notifyMobMoved so each tethered object can follow. putInLimbo detaches tethers from the
 * shown map and clears the map fields, after which inLimbo reports true.
 */
package com.calsatro.d20.common.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureStatusBinder;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.Matchable;
import com.sengent.common.control.Named;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.ImageObserver;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public abstract class GenericMapObject implements Matchable, Named, Serializable {
    private static final long serialVersionUID = 7676396491881124134L;
    public static final Logger lg = LoggingManager.getLogger(GenericMapObject.class);

    /**
     * equals and hashCode depend only on the UIN, so an object held in a hash-based collection has
     * to be taken out before its UIN changes and put back after.
     */
    public void setUIN(final long uin) {
        UIN = uin;
    }

    private String _mapName = null;

    private long UIN;

    private Long _mapUIN = null;

    private Point _location = null;

    private Point2D.Double _offset = null;

    @Deprecated
    private boolean _isRotated = false;

    private MapObjectMovementModel _movement = null;

    private float _elevation = 0;

    /**
     * Compares UINs only, through the other object's getUIN; a null argument never matches.
     */
    @Override
    public boolean matches(final Matchable o) {
        boolean m = false;
        if (o != null) {
            m = UIN == o.getUIN();
        }
        return m;
    }

    /**
     * Identity is the UIN alone, so two objects with different locations or maps are equal when
     * their UINs agree, and hashCode follows the same value.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof GenericMapObject) {
            final GenericMapObject gmo = (GenericMapObject) o;
            return UIN == gmo.UIN;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new Long(UIN).hashCode();
    }

    public long getUIN() {
        return UIN;
    }

    public Long peekUIN() {
        return UIN;
    }

    /**
     * setLocation runs before the UIN is copied, so the UIN cap in setLocation is checked against
     * this object's own UIN, and tethers are notified of the move.
     */
    public void mimic(final GenericMapObject gmo) {
        setLocation(gmo.getLocation());
        UIN = gmo.UIN;
        _mapName = gmo._mapName;
        _mapUIN = gmo._mapUIN;
    }

    public final String getMapName() {
        return _mapName;
    }

    public final void setMapName(final String mapName) {
        _mapName = mapName;
    }

    /**
     * An object is in limbo exactly when it has no map name, as assignMap(null) leaves it.
     */
    public boolean inLimbo() {
        boolean b = false;

        if (_mapName == null) {
            b = true;
        }

        return b;
    }

    /**
     * Tethers are detached only when this object belongs to the map in the current view. If
     * anything in that lookup throws, assignMap is never reached, the map fields stay as they
     * were, and a warning is logged only when verbose dispatch logging is enabled.
     */
    public void putInLimbo() {
        try {
            final GenericMapModel map = Rules.getInstance().getAbstractApp().accessMapView().accessMap();
            if (map.getUIN() == this._mapUIN) {
                for (Tethered item : this.getTethers()) {
                    item.detach(map);
                }
            }

            this.assignMap(null);
        }
        catch (Exception e) {

            if (Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
                lg.warn("Attempted to put " + this.getName() + " in Limbo prior to map loading.");
            }
        }
    }

    public final void assignMap(final GenericMapModel map) {
        if (map != null) {
            _mapUIN = map.getUIN();
            _mapName = map.getName();
        } else {
            _mapUIN = null;
            _mapName = null;
        }
    }

    public final Long getMapUIN() {
        return _mapUIN;
    }

    public final void setMapUIN(final Long UIN) {
        _mapUIN = UIN;
    }

    /**
     * Membership is decided by map UIN; a null map, or an object with no map UIN, is never on a
     * map.
     */
    public final boolean isOnMap(final GenericMapModel map) {
        if (null == _mapUIN || null == map) {
            return false;
        }

        return _mapUIN.equals(map.getUIN());
    }

    public final Point getPoint(final int x, final int y) {
        return new Point(x, y);
    }

    public final Point2D.Double getPoint2D(final double x, final double y) {
        return new Point2D.Double(x, y);
    }

    /**
     * Returns a copy, so callers can change the result without moving this object; use translate
     * or setLocation for that.
     */
    public final Point getLocation() {
        if (_location == null) {
            return null;
        }
        return new Point(_location);
    }

    /**
     * A null on either side throws inside the try, and the catch then answers true only when both
     * are null. For example, a stored (3,4) against null gives false, and null against null gives
     * true.
     */
    public final boolean compareLocation(final Point location) {
        try {
            if (_location.getX() != location.getX() || _location.getY() != location.getY()) {
                return false;
            }
            return true;
        } catch (Exception e) {
            if (location == null && _location == null)
                return true;
            else
                return false;
        }

    }

    /**
     * Unlike getLocation, this returns the stored instance itself, so changes made by the caller
     * change this object's offset.
     */
    public final Point2D.Double getOffset() {
        if (_offset == null) {
            return null;
        }
        return _offset;
    }

    public final void setOffset(final Point2D.Double offset) {
        if (offset == null) {
            _offset = null;
        } else {
            _offset = offset;
        }
    }

    /**
     * Objects whose UIN is 1,000,000 or more keep their location unchanged. A different point is
     * copied; with no earlier location, or an equal one, the caller's instance is kept rather than
     * a copy. Tethers are notified in both of these cases but not when the location is cleared.
     */
    public final void setLocation(Point location) {
        if (getUIN() >= 1_000_000L)
            return;

        if (location == null) {
            _location = null;
        } else if (_location != null && !_location.equals(location)) {
            _location = new Point(location);
            notifyMobMoved();
        } else {
            _location = location;
            notifyMobMoved();
        }

    }

    /**
     * Coordinates are cut to int, so (2.9, 5.7) becomes (2,5). Tethers are notified only when an
     * earlier location exists and differs from the new point; the first placement and an equal
     * point are stored without notification.
     */
    public final void setLocation(final Point2D.Double location) {
        if (getUIN() >= 1_000_000L)
            return;

        if (location == null) {
            _location = null;
        } else if (_location != null && !_location.equals(location)) {
            _location = new Point((int) location.getX(), (int) location.getY());
            notifyMobMoved();
        } else {
            _location = new Point((int) location.getX(), (int) location.getY());
        }
    }

    /**
     * Moves the stored point in place and notifies tethers; it does nothing when no location is
     * set.
     */
    public final void translate(final Point delta) {
        if (_location != null) {
            _location.translate(delta.x, delta.y);
            notifyMobMoved();
        }
    }

    /**
     * Each tether receives recognizeMobMoved with this object so it can follow the new location.
     */
    public void notifyMobMoved() {
        lg.debug("notifyMobMoved " + this._tethers.size());
        for (Tethered t : _tethers) {
            lg.debug("Updating tethers for " + this.getName());
            t.recognizeMobMoved(this);
        }

    }

    /**
     * Scans every cell of the footprint row by row and keeps the first cell with the strictly
     * smallest distance to the target, so ties go to the earlier cell. For footprint (2,3) sized
     * 2x2 and target (0,0), cell (2,3) wins at about 3.61. An empty footprint leaves no candidate
     * and falls back to its origin.
     */
    public final Point getLocationClosestTo(final Point to) {
        final Rectangle footprint = getFootprint();

        final int maxX = footprint.x + footprint.width - 1;
        final int maxY = footprint.y + footprint.height - 1;

        double shortestKnownDistance = Double.MAX_VALUE;
        Point from = null;
        for (int y = footprint.y; y <= maxY; y++)
            for (int x = footprint.x; x <= maxX; x++) {
                final double distance = Point.distance(x, y, to.x, to.y);
                if (distance < shortestKnownDistance) {
                    from = new Point(x, y);
                    shortestKnownDistance = distance;
                }
            }

        if (from == null) {
            LoggingManager.severe(GenericMapObject.class, "Failed to determine closest location");
            from = new Point(footprint.x, footprint.y);
        }

        return from;
    }

    @Deprecated
    public final boolean isRotated() {
        return _isRotated;
    }

    @Deprecated
    public final void setRotated(final boolean rotated) {
        _isRotated = rotated;
    }

    public final void setMovement(final MapObjectMovementModel movement) {
        _movement = movement;
    }

    public final MapObjectMovementModel getMovement() {
        return _movement;
    }

    /**
     * True only when a movement model exists and its return path holds at least one entry.
     */
    public final boolean hasMovement() {
        return _movement != null && _movement.accessReturnPath().size() >= 1;
    }

    public abstract Rectangle getFootprint();

    public void setElevation(final float elevation) {
        _elevation = elevation;
    }

    public float getElevation() {
        return _elevation;
    }

    /**
     * Needs a location, because getLocation returns null without one. Half sizes use integer
     * division: location (10,10) with a 3x3 footprint gives (11,11).
     */
    public final Point resolveCenter() {
        final Point center = getLocation();
        final Rectangle footprint = getFootprint();
        center.translate(footprint.width / 2, footprint.height / 2);
        return center;
    }

    // ================================================
    // Renderer
    // ================================================

    protected static final int CLIP_TAB = 12;

    /**
     * Each side is inset by pixelsPerCell/12, at least 1, and the corner arcs are half the bounds.
     * At 48 pixels per cell the inset is 4, so bounds (0,0,48,48) give a 40x40 rectangle at (4,4)
     * with 24x24 arcs; at 8 pixels the division gives 0 and the minimum of 1 applies.
     */
    public static Shape clip_RoundedRectangle(final Rectangle mobBounds, final int pixelsPerCell) {
        final int tabX = Math.max(1, pixelsPerCell / CLIP_TAB);
        final int tabY = Math.max(1, pixelsPerCell / CLIP_TAB);

        final Shape shape = new RoundRectangle2D.Float(
                mobBounds.x + tabX,
                mobBounds.y + tabY,
                mobBounds.width - tabX * 2,
                mobBounds.height - tabY * 2,
                mobBounds.width / 2,
                mobBounds.height / 2);
        return shape;
    }

    public abstract void paint(AbstractApp<?> app, final Graphics2D g,
            final ImageProvider imageProvider, ImageObserver observer,
            final Rectangle footprint, int pixelsPerCell, boolean hasFocus, boolean highlighted, boolean opposed,
            boolean labeled, CreatureStatusBinder statusBinder, boolean hasStatusRendered,
            D20PreferenceModel_Units unitModel);

    private Point2D.Float _targetLocation = new Point2D.Float(0, 0);

    private Point2D.Float _tetherOffset = new Point2D.Float(0, 0);

    /**
     * Returns the stored instance, which starts at the origin, so changes made by the caller
     * change this object's value.
     */
    public final Point2D.Float getTargetLocation() {
        return _targetLocation;
    }

    public final void setTargetLocation(final Point2D.Float targetLocation) {
        _targetLocation = targetLocation;
    }

    public final Point2D.Float getTetherOffset() {
        return _tetherOffset;
    }

    public final void setTetherOffset(final Point2D.Float tetherOffset) {
        _tetherOffset = tetherOffset;
    }

    /**
     * Final list whose contents are swapped by setTethers, so any list already returned by
     * getTethers keeps seeing the current tethers.
     */
    private final List<Tethered> _tethers = new ArrayList<Tethered>();

    public final List<Tethered> getTethers() {
        return _tethers;
    }

    public final void setTethers(final List<Tethered> tethers) {
        _tethers.clear();
        _tethers.addAll(tethers);
    }

    public final boolean isTetheredTo(final Tethered tether) {
        return getTethers().contains(tether);
    }

    /**
     * Removal uses equals. When nothing is removed, an error is logged and false is returned.
     */
    public final boolean removeTetherTo(final Tethered tether) {
        final boolean removed = getTethers().remove(tether);

        if (!removed) {
            lg.error("Failed to remove Light: " + tether);
            return false;
        }

        return removed;
    }

    private final List<Light> _lights = new ArrayList<Light>();

    public final List<Light> getLights() {
        return _lights;
    }

    public final void setLights(final List<Light> lights) {
        _lights.clear();
        _lights.addAll(lights);
    }

    private final List<MapMarker> _markers = new ArrayList<MapMarker>();

    public final List<MapMarker> getMarkers() {
        return _markers;
    }

    public final void setMarkers(final List<MapMarker> markers) {
        _markers.clear();
        _markers.addAll(markers);
    }

    private final List<MapTemplate> _templates = new ArrayList<MapTemplate>();

    public final List<MapTemplate> getTemplates() {
        return _templates;
    }

    public final void setTemplates(final List<MapTemplate> templates) {
        _templates.clear();
        _templates.addAll(templates);
    }

    public final void removeAllLights() {
        _lights.clear();
    }

    /**
     * removeAll drops every element equal to any entry of the argument, duplicates included.
     */
    public final void removeLights(final List<Light> lights) {
        _lights.removeAll(lights);
    }

    public abstract Image peekPrimaryImage(ImageProvider imageProvider);

    @Override
    public String toString() {
        // Gives the name followed by '#' and the UIN, for example "Orc#7".
        final StringBuilder ts = new StringBuilder(getName());
        ts.append('#').append(UIN);
        return ts.toString();
    }
}
