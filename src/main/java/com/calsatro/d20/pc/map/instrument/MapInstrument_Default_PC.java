/*
 * Turns a player's mouse presses, drags and releases on the map into creature moves, and sends
 * those moves to the server through the PC's stub. Dragging shifts each selected creature that is
 * actionable, allowed to move and has a path by the same cell delta, and commits every step as a
 * transition. Releasing measures the path, logs the distance and commits; during initiative it
 * keeps the path open for later steps. Before a request is built, lights and markers tethered to
 * the mover join its tether list, and on auto-elevation maps its elevation snaps to obstructing
 * polygons under its footprint. A creature may move only when it is actionable by the current
 * username and, during initiative, only when it is the current creature.
 */
package com.calsatro.d20.pc.map.instrument;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.WebViewWindow;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.embed.swing.SwingFXUtils;

import org.apache.logging.log4j.Logger;

/**
 * Player-side variant of the default instrument over the public map model. Each commit hook starts
 * a background blocker task, and the mouse handlers decide which creatures may move. The unchecked
 * suppression covers the raw List parameters and the casts of their elements.
 */
@SuppressWarnings("unchecked")
public final class MapInstrument_Default_PC extends MapInstrument_Default<PublicMapModel> {
    /**
     * Player application used for sound, game state, username, preferences, stub calls and the
     * roster refresh; set once in the constructor.
     */
    private final PC _pc;
    /**
     * Logger for failed distance checks and for the per-polygon trace in consider.
     */
    private static final Logger lg = LoggingManager.getLogger(MapInstrument_Default_PC.class);

    /**
     * The view goes to the base instrument, which the inner tasks read back as _mapView; the app
     * is kept separately for server calls.
     */
    public MapInstrument_Default_PC(PC app, GenericMapView<PublicMapModel> mapView) {
        super(mapView);
        _pc = app;

    }

    /**
     * Building the task starts its thread at once, so this returns before the server has seen
     * anything; the task object is not kept.
     */
    @Override
    protected void commitTransition(List creatures) {
        new TransitionTask(creatures);
    }

    /**
     * Same pattern as the other commit hooks: the task starts itself in its constructor.
     */
    @Override
    protected void commitLocation(List creatures) {
        new LocationTask(creatures);
    }

    /**
     * Final commit of a move; unlike a transition it clears the moving flag and sends every
     * creature without a distance check.
     */
    @Override
    protected void commitMove(List creatures) {
        new MoveTask(creatures);
    }

    /**
     * Drops the last step of the path, then places the creature on the new end of the path, or on
     * the first return-path point when no end is left. The cancel sound plays only when no
     * movement exists or at most one return point remains. A transition is sent in every case so
     * the server receives the reverted position.
     */
    @Override
    protected void cancelMove(AbstractCreatureInPlay creature) {


        MapObjectMovementModel movement = creature.getMovement();
        if (movement != null) {
            // Read before the step is removed, because the removal can leave no end point to fall
            // back on; get(0) requires a non-empty return path.
            Point origin = movement.accessReturnPath().get(0);

            movement.removeFromEndOfPath();

            if (movement != null) {
                creature.setMovement(movement);

                if (movement.accessEndOfPath() != null) {
                    creature.setLocation(movement.accessEndOfPath());
                } else {
                    creature.setLocation(origin);
                }
            }
        }

        // Example: a return path of [A] after removal means the creature is back at its start, so
        // the cancel sound plays; with [A, B] it stays silent.
        if (movement == null || movement.accessReturnPath().size() <= 1) {
            _pc.accessSound().play(D20Sound.ID.CANCEL.getId());
        }
        new TransitionTask(Collections.singletonList(creature));


    }

    /**
     * Delegates to the PC, which holds the movement state for that creature UIN.
     */
    @Override
    protected void clearMovement(long UIN) {
        _pc.clearMovementForCreature(UIN);

    }

    /**
     * Actionability is checked before initiative. During initiative only the creature matching the
     * current one may move; outside initiative any actionable creature may. Example: in initiative
     * with X current, Y is refused even though the user owns it.
     */
    @Override
    protected boolean allowMove(AbstractCreatureInPlay creature) {
        if (!creature.isActionable(_pc.accessUsername()))
            return false;

        if (_pc.accessGame().isInInit()) {
            GenericCreatureModel current = _pc.accessGame().accessCurrentCreature();
            // Initiative without a current creature blocks every move.
            if (current == null)
                return false;
            else
                return current.matches(creature);
        } else
            return true;
    }

    /**
     * Blocker task whose work walks the creature list, casting each element and reading its UIN;
     * it builds no request and makes no stub call.
     */
    private class LocationTask extends BlockerControl {

        private LocationTask(List creatures) {
            super("FreeMoveTask", "Moving...", new BlockerView(), true);
            this._creatures = creatures;
            // The list field is assigned before startThread because work runs on the new thread
            // and reads it.
            startThread();
        }

        @Override
        protected void work() {
            List<MakeMoveRequest> requests = null;


            // A null list leaves requests null and skips the loop.
            if (_creatures != null) {
                requests = new ArrayList<MakeMoveRequest>(_creatures.size());
                for (
                        Object current : _creatures) {

                    AbstractCreatureInPlay creature = (AbstractCreatureInPlay) current;
                    Long moverUIN = new Long(creature.getUIN());
                }

            }


        }

        /**
         * Raw list; each element must be an AbstractCreatureInPlay or the cast in work throws
         * ClassCastException.
         */
        private final List _creatures;

    }

    ;

    /**
     * Intermediate commit used while dragging and after a cancel. For each creature it marks the
     * movement as moving, attaches tethered lights and markers, applies auto elevation and builds
     * a request. Only requests whose resolved distance is non-negative are kept, and they go out
     * in one moveTransition call under the username.
     */
    private class TransitionTask extends BlockerControl {
        private TransitionTask(List creatures) {
            super("FreeMoveTask", "Moving...", new BlockerView(), true);
            this._creatures = creatures;
            startThread();
        }

        @Override
        protected void work() {
            List<MakeMoveRequest> requests = null;


            if (_creatures != null) {
                requests = new ArrayList<MakeMoveRequest>(_creatures.size());
                for (
                        Object current : _creatures) {

                    AbstractCreatureInPlay creature = (AbstractCreatureInPlay) current;

                    // A true flag marks an in-progress step; MoveTask sets it back to false on the
                    // final commit.
                    if (creature.getMovement() != null)
                        creature.getMovement().setMoving(true);

                    // Boxed so it can be compared with equals against tethered UINs; a null
                    // tethered UIN compares unequal, so untethered lights are skipped.
                    Long moverUIN = new Long(creature.getUIN());


                    if (_mapView.accessMap().getLights().size() > 0) {
                        // The contains check keeps a light from being added again on every drag
                        // step, which would otherwise grow the tether list once per step.
                        for (Light light : _mapView.accessMap().getLights()) {


                            if (moverUIN.equals(light.getTetheredUIN()) && !creature.getTethers().contains(light)) {
                                creature.getTethers().add(light);
                            }
                        }
                    }
                    // Markers may be null and are guarded; the lights list is used without a null
                    // check.
                    if (_mapView.accessMap().accessMarkers() != null && _mapView.accessMap().accessMarkers().size() > 0) {
                        for (MapMarker marker : _mapView.accessMap().accessMarkers()) {


                            if (moverUIN.equals(marker.getTetheredUIN()) && !creature.getTethers().contains(marker)) {
                                creature.getTethers().add(marker);
                            }
                        }
                    }


                    // Elevation on the creature is updated before the request is built from it.
                    consider(creature, _mapView.accessMap());


                    MakeMoveRequest request = new MakeMoveRequest(moverUIN, _mapView.accessMap().getUIN(), creature.getLocation(), creature.getMovement());

                    try {
                        // The distance is resolved with the player's diagonal setting. Any
                        // exception here drops only this creature's request after a warning, and
                        // the loop continues with the rest.
                        if (request.getMovement().resolveDistance(_pc.accessCountDiagonalAsExtra()) >= 0)
                            requests.add(request);
                    } catch (Exception e) {
                        lg.warn(e.getMessage());
                    }

                }

                _mapView.accessMap().isUseAutoElevation();
                for (Object aCreature : _creatures) {
                    PublicCreatureInPlay creature = (PublicCreatureInPlay) aCreature;

                }


            }


            try {
                // An empty list skips the network call, for example when every distance check
                // failed.
                if (!requests.isEmpty()) {
                    _pc.accessStub().moveTransition(requests, _pc.accessUsername());
                }
            } catch (TransportException te) {
                // After a failed transition the native game model is told its population changed.
                LoggingManager.warn(MapInstrument_Default_PC.class, "[PC} move transition task failed", te);
                _pc.accessGameNative().notifyPopulationChanged();
            }
        }

        private final List _creatures;
    }

    ;

    /**
     * Final commit of a move, sent through makeMove; a transport failure is logged at debug level
     * and the native game model is notified.
     */
    private class MoveTask extends BlockerControl {
        private MoveTask(List creatures) {
            super("FreeMoveTask", "Moving...", new BlockerView(), true);
            this._creatures = creatures;
            startThread();
        }

        @Override
        protected void work() {
            List<MakeMoveRequest> requests = null;


            if (_creatures != null) {
                requests = new ArrayList<MakeMoveRequest>(_creatures.size());
                for (
                        Object current : _creatures) {

                    AbstractCreatureInPlay creature = (AbstractCreatureInPlay) current;

                    // Clearing the flag marks the move as finished, the opposite of
                    // TransitionTask.
                    if (creature.getMovement() != null)
                        creature.getMovement().setMoving(false);

                    Long moverUIN = new Long(creature.getUIN());


                    if (_mapView.accessMap().getLights().size() > 0) {
                        for (Light light : _mapView.accessMap().getLights()) {

                            if (moverUIN.equals(light.getTetheredUIN()) && !creature.getTethers().contains(light)) {
                                creature.getTethers().add(light);
                            }
                        }
                    }
                    if (_mapView.accessMap().accessMarkers() != null && _mapView.accessMap().accessMarkers().size() > 0) {
                        for (MapMarker marker : _mapView.accessMap().accessMarkers()) {
                            if (moverUIN.equals(marker.getTetheredUIN()) && !creature.getTethers().contains(marker)) {
                                creature.getTethers().add(marker);
                            }
                        }
                    }

                    consider(creature, _mapView.accessMap());

                    // Every creature gets a request here; there is no distance filter as in the
                    // transition task.
                    requests.add(new MakeMoveRequest(moverUIN, _mapView.accessMap().getUIN(), creature.getLocation(), creature.getMovement()));
                }


            }

            try {
                // Called even with an empty request list.
                _pc.accessStub().makeMove(requests);
            } catch (TransportException te) {
                LoggingManager.debug(MapInstrument_Default_PC.class, "MoveTask failed", te);
                _pc.accessGameNative().notifyPopulationChanged();
            }
        }

        private final List _creatures;
    }


    /**
     * Auto elevation. The result is false on every path; the effect is the elevation change.
     * Without a map or with auto elevation off, nothing changes. Otherwise each fog-of-war polygon
     * overlapping the footprint may reset the elevation: masks and doors only while hidden, walls
     * and edges only while visible. The height point gives base = y and top = y + x. Example:
     * height (x=10, y=5) gives the range 5..15. Elevation 20 is set to 5; elevation 8 stays;
     * elevation 5 matches the base and is left alone. Later polygons can override earlier ones.
     */
    public boolean consider(AbstractCreatureInPlay mob, GenericMapModel map) {
        if (null == map)
            return false;

        if (!map.isUseAutoElevation())
            return false;

        // Uses the PC's map view, not the instrument's own, for footprint bounds, shadows and
        // polygon shapes.
        final GenericMapView mapView = _pc.accessMapView();
        final Rectangle footprint = mapView.getFootprintBounds(mob.getFootprint());

        final ShadowCaster shadows = mapView.peekShadows();
        // Shadow state for the map is recomputed before any polygon is tested.
        shadows.compute(map, false);

        Polygon.Types type;
        for (Polygon polygon : map.getFOWPolygons()) {

            lg.trace("  Considering polygon: " + polygon);
            type = polygon.getType();
            ShadowRender.getInstance();
            // The polygon is turned into a path in view space so that it can be tested against the
            // footprint rectangle.
            final GeneralPath area = ShadowRender.buildPolygon(polygon, mapView);
            if (type == Polygon.Types.MASK || type == Polygon.Types.DOOR) {
                if (!polygon.isVisible() && (area.intersects(footprint) || area.contains(footprint))) {

                    float minZ = (float) polygon.getHeight().y;
                    float maxZ = minZ + (float) polygon.getHeight().x;

                    // Adjusts when the elevation is at or below the base or at or above the top; a
                    // mob strictly inside the range keeps its height.
                    boolean shouldAdjust = mob.getElevation() <= minZ || mob.getElevation() >= maxZ;
                    if (shouldAdjust && mob.getElevation() != polygon.getHeight().y) {
                        mob.setElevation((float) polygon.getHeight().y);
                    }
                }

            } else if ((type == Polygon.Types.WALL || type == Polygon.Types.EDGE) && polygon.isVisible()) {
                if (area.intersects(footprint) || area.contains(footprint)) {

                    float minZ = (float) polygon.getHeight().y;
                    float maxZ = minZ + (float) polygon.getHeight().x;

                    boolean shouldAdjust = mob.getElevation() <= minZ || mob.getElevation() >= maxZ;
                    if (shouldAdjust && mob.getElevation() != polygon.getHeight().y) {
                        mob.setElevation((float) polygon.getHeight().y);
                    }
                }
            }
        }

        return false;
    }

    /**
     * This is used to commit movement for a group of creatures.
     */
    private class MoveRunnable implements Runnable {

        /**
         * Raw list of creatures; elements are cast to AbstractCreatureInPlay.
         */
        private final List _creatures;

        /**
         * run is called directly in the constructor, so the requests are sent synchronously on the
         * calling thread, with no blocker view.
         */
        private MoveRunnable(List creatures) {
            this._creatures = creatures;
            run();
        }

        /**
         * Differs from MoveTask in three ways: a light is considered only if it has a tethered or
         * owner UIN; no elevation pass runs; and notifyPopulationChanged runs after every attempt,
         * not only on failure.
         */
        @Override
        public void run() {
            List<MakeMoveRequest> requests = null;


            if (_creatures != null) {
                requests = new ArrayList<MakeMoveRequest>(_creatures.size());
                for (
                        Object current : _creatures) {

                    AbstractCreatureInPlay creature = (AbstractCreatureInPlay) current;
                    Long moverUIN = new Long(creature.getUIN());

                    if (_mapView.accessMap().getLights().size() > 0) {
                        for (Light light : _mapView.accessMap().getLights()) {
                            if (light.getTetheredUIN() != null || light.getOwnerUIN() != null) {
                                if (moverUIN.equals(light.getTetheredUIN()) && !creature.getTethers().contains(light)) {
                                    creature.getTethers().add(light);
                                }
                            }
                        }
                    }
                    if (_mapView.accessMap().accessMarkers() != null && _mapView.accessMap().accessMarkers().size() > 0) {
                        for (MapMarker marker : _mapView.accessMap().accessMarkers()) {


                            if (moverUIN.equals(marker.getTetheredUIN()) && !creature.getTethers().contains(marker)) {
                                creature.getTethers().add(marker);
                            }
                        }
                    }
                    requests.add(new MakeMoveRequest(moverUIN, _mapView.accessMap().getUIN(), creature.getLocation(), creature.getMovement()));
                }

            }

            try {
                _pc.accessStub().makeMove(requests);
            } catch (TransportException te) {
                LoggingManager.warn(MapInstrument_Default_PC.class, "MoveTask failed", te);
            }
            _pc.accessGameNative().notifyPopulationChanged();
        }


    }

    ;

    /**
     * Applies moves reported by the game model. For each creature that just moved, its tethered
     * lights are recentred on it, and tethered lights and markers join its tether list. Nothing
     * happens without a map or when the just-moved list is null.
     */
    public final void transitionCreatureInstances(PublicGameModel game) {
        if (accessMapView().hasMap())
            if (game.getCreaturesThatJustMoved() != null) {
                for (Long uin : game.getCreaturesThatJustMoved()) {
                    PublicCreatureInPlay creature = (PublicCreatureInPlay) game.accessCreatureByUIN(uin);
                    // UINs that no longer resolve to a creature are skipped.
                    if (null != creature) {
                        Long moverUIN = new Long(creature.getUIN());

                        if (accessMapView().accessMap().getLights().size() > 0) {
                            for (Light light : accessMapView().accessMap().getLights()) {
                                if (light.getOwnerUIN() != null || light.getTetheredUIN() != null) {
                                    if (moverUIN.equals(light.getTetheredUIN())) {
                                        // Keeps the light's fractional offset. Example: centre
                                        // (12, 7) and light at (3.25, 4.5) give (12.25, 7.5). The
                                        // int cast truncates toward zero, so a negative position
                                        // keeps a negative fraction.
                                        Point2D.Double center = new Point2D.Double(creature.resolveCenter().x + (light.getPosition().x - (int) light.getPosition().x), creature.resolveCenter().y + (light.getPosition().y - (int) light.getPosition().y));
                                        light.setPosition(center);
                                        if (!creature.getTethers().contains(light)) {
                                            creature.getTethers().add(light);
                                        }
                                    }
                                    // Runs for each light with an owner or tether, even if it
                                    // belongs to another creature, and goes through the global
                                    // app's map view.
                                    Rules.getInstance().getAbstractApp().accessMapView().makeBufferDirty();
                                    Rules.getInstance().getAbstractApp().accessMapView().repaintFloor();
                                }
                            }
                        }

                        if (accessMapView().accessMap().accessMarkers() != null && accessMapView().accessMap().accessMarkers().size() > 0) {
                            for (MapMarker marker : accessMapView().accessMap().accessMarkers()) {


                                if (moverUIN.equals(marker.getTetheredUIN()) && !creature.getTethers().contains(marker)) {
                                    creature.getTethers().add(marker);
                                }
                            }
                        }
                    }
                }
            }
    }


    /**
     * A new path gets an end of its own, which the drag moves, so that its start stays where the
     * move began.
     */
    @Override
    protected void leftPressedLogic(MouseEvent me) {
        // Only a path with a single return point gets the extra end; paths that already have steps
        // are left as they are.
        super.leftPressedLogic(me);
        for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures())
            if (null != creature.getMovement() && creature.getMovement().accessReturnPath().size() == 1)
                creature.getMovement().addToEndOfPath(creature.getLocation());
    }

    /**
     * Handles a left release. A double click opens info windows for items and markers, switches to
     * the template instrument or starts the colour painter. A single click in ping mode sends a
     * ping. If a creature was pressed, ownership and allowMove are checked before the drop is
     * measured and committed. Selection is updated last, and the finally block runs even after the
     * early returns.
     */
    @Override
    protected void leftReleasedLogic(final MouseEvent me) {
        _mouseEvent = me;
        try {

            int clickCount = me.getClickCount();
            // The enforceMapBounds preference is passed to the cell lookup; the item lookups below
            // always pass true.
            Point location = resolveLocation_Cell(me, getApp().accessPreferences().accessBoolean("enforceMapBounds"));

            if (clickCount == 2) {


                if (_mapView.accessMap().getItems(resolveLocation_Cell(me, true)).size() > 0) {
                    ArrayList<PublicItemInPlay> items = _mapView.accessMap().getItems(resolveLocation_Cell(me, true));
                    for (PublicItemInPlay item : items) {

                        BufferedImage buf = (BufferedImage) getApp().accessImageProvider().getItemImage(item.accessItem().accessImageID());
                        // runSafeWait blocks until the window is built, so the buffer is flushed
                        // only after it has been converted to a JavaFX image.
                        JFXThread.runSafeWait(() -> {
                                    final javafx.scene.image.Image image = SwingFXUtils.toFXImage(buf, null);
                                    WebViewWindow info = new WebViewWindow(item.accessItem().accessInfo(), image);
                                    info.setTitle(item.accessItem().getName());
                                    info.show();
                        });
                        buf.flush();


                    }
                }


                if (null != markerUnderClick) {
                    if (markerUnderClick.isVisibleTo(getApp().accessUsername()) && markerUnderClick.getDescription() != null) {
                        final String desc = markerUnderClick.getDescription();
                        final String name = markerUnderClick.getName();
                        // Copied into locals because the lambda runs later; the window then shows
                        // the marker that was clicked even if the field changes first.
                        final MapMarker markerFinal = markerUnderClick;
                        JFXThread.runSafeLater(() -> {


                                    final javafx.scene.image.Image image = getApp().accessImageProvider().getImageFX("MARKERS", markerFinal.getIconId());
                                    WebViewWindow info = new WebViewWindow(desc, image, true);
                                    info.setTitle(name);
                                    info.show();
                        });
                    }
                }
                if (null != lightUnderClick) {
                }
                // A template under a double click replaces the console's instrument with a
                // template instrument.
                if (null != templateUnderClick) {
                    MapInstrument_Template _instrument = new MapInstrument_Template(getApp(), getApp().getTemplateCommands());
                    getApp().accessMapConsoleView().assignInstrument(_instrument);
                }
                // A non-zero paint id opens and activates the colour painter console in the draw
                // tools.
                if (cellPaintId != 0) {
                    getApp().accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class).demandInstrument();
                    getApp().accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class).activate();
                }
            }

            if (clickCount == 1) {
                if (getApp().isPingMode()) {
                    // On first use the ping colour defaults to red and is saved, so later pings
                    // reuse the stored value.
                    Color c = (Color) getApp().accessPreferences().accessObject("mapPingColor");
                    if (c == null) {
                        c = (Color.RED);
                        getApp().accessPreferences().assignObject("mapPingColor", c);
                        getApp().savePreferences();
                    }

                    Point2D.Double l = new Point2D.Double();
                    getApp().accessMapView().mapFromWorldToPixel((float) location.x, (float) location.y);
                    // The ping is placed at the raw mouse pixel mapped to the map, not at the
                    // snapped cell.
                    l.setLocation(((PC) getApp()).accessMapView().resolveMapLocationFromPixelLocation(me.getPoint()));
                    ((PC) getApp()).accessStub().createMapPing(l, c);
                    getApp().isCtrPressed = false;
                }
            }


            if (_creatureUnderLeftClick != null) {


                // Creatures not owned by the user or public are released without a move: their
                // path and the float are cleared. The finally block still runs.
                if (!_creatureUnderLeftClick.isOwnedByOrPublic(getApp().accessUsername())) {
                    clearMovement(_creatureUnderLeftClick.getUIN());
                    _lastLocation = null;
                    _mapView.clearFloat();
                    return;
                }

                if (!allowMove(_creatureUnderLeftClick)) {
                    clearMovement(_creatureUnderLeftClick.getUIN());
                    _lastLocation = null;
                    _mapView.clearFloat();
                    return;
                }

                if (location == null)
                    return;
                // the drag has already taken the creature to the drop cell: the move is measured from the start of its path
                Point origin = _creatureUnderLeftClick.hasMovement() ? _creatureUnderLeftClick.getMovement().accessStartOfPath() : resolveOrigin(_creatureUnderLeftClick);
                Point adjustedLoc = translateLocationByOffset(location);

                int distance = 0;
                // A release on the origin cell commits nothing. Example: origin (4,4) and drop
                // (4,4) go straight to the initiative check below.
                if (origin == null || !origin.equals(adjustedLoc)) {
                    // With several creatures selected, each distance is resolved before the
                    // current location is appended, so distance ends up holding the last
                    // creature's value.
                    if (_mapView.accessSelectedCreatures().size() > 1) {
                        for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures()) {
                            if (creature.getMovement() != null) {
                                distance = creature.getMovement().resolveDistance(getApp().accessCountDiagonalAsExtra());
                                creature.getMovement().addToEndOfPath(creature.getLocation());
                            }
                        }
                    } else {
                        if (_creatureUnderLeftClick.getMovement() != null) {
                            distance = _creatureUnderLeftClick.getMovement().resolveDistance(getApp().accessCountDiagonalAsExtra());
                            // The distance was measured before the drop is appended. The drop is
                            // added and the creature moved only when it is not already there.
                            if (_creatureUnderLeftClick.getMovement().accessEndOfPath() != null && !_creatureUnderLeftClick.compareLocation(adjustedLoc)) {
                                _creatureUnderLeftClick.getMovement().addToEndOfPath(adjustedLoc);
                                _creatureUnderLeftClick.setLocation(adjustedLoc);
                            }

                        }
                    }

                    commitIfAnyCreatureActionable(_mapView.accessSelectedCreatures());

                    // Only positive distances are logged, and only when the app is a PC.
                    if (distance > 0)
                        if (getApp() instanceof PC)
                            getApp().addToGameLog(GameLogTokenFactory.buildMovement(getApp(), _creatureUnderLeftClick, distance));
                }
                // Outside initiative the path is cleared after each release. In initiative the
                // current location is appended so the next drag continues the same path.
                if (!getApp().accessGame().isInInit()) {
                    clearMovement(_creatureUnderLeftClick.getUIN());
                    _lastLocation = null;
                } else if (_creatureUnderLeftClick.getMovement() != null) {
                    _creatureUnderLeftClick.getMovement().addToEndOfPath(_creatureUnderLeftClick.getLocation());
                }
            }

            if (_selectionRectangle != null)
                _mapView.select(_selectionRectangle, MobSelectionModel.resolveSelectionAction(me));
            else if (_creatureUnderLeftClick == null && !_isDoubleClickOnSameCreature) {
                _mapView.accessApp().accessSelectedCreatures().clear();
                _mapView.clearFloat();

            }
        } finally {

            // Runs on every release, including the early returns above, so cleanup and the roster
            // refresh always happen.
            cleanupLeftReleased();

            cleanupCommon();


            _pc.accessMenu().accessRoster().refresh();
        }
    }


    /**
     * Moves the dragged selection by the cell delta between the pressed creature's origin and the
     * pointer. Paused games ignore drags, and during initiative dragging a creature other than the
     * current one drops the hold.
     */
    @Override
    protected void leftDragged_Move(final MouseEvent me) {
        _mouseEvent = me;
        if (getApp().isPaused())
            return;
        _isRightDragHappening = false;

        _mapView.clearFloat();

        Point location = resolveLocation_Cell(me, getApp().accessPreferences().accessBoolean("enforceMapBounds"));

        // The first drag step takes the start of the path; later steps take its end.
        if (_creatureUnderLeftClick.hasMovement())
            if (_lastLocation == null)
                _lastLocation = _creatureUnderLeftClick.getMovement().accessStartOfPath();
            else
                _lastLocation = _creatureUnderLeftClick.getMovement().accessEndOfPath();

        if (location == null)
            return;

        _mapView.setCursor(new Cursor(Cursor.MOVE_CURSOR));

        Point origin = resolveOrigin(_creatureUnderLeftClick);
        Point destination = translateLocationByOffset(location);
        if (origin == null || destination == null)
            return;

        // Example: origin (3,3) and destination (5,4) give delta (2,1), and each moving creature's
        // path end is shifted by (2,1).
        Point delta = new Point(destination.x - origin.x, destination.y - origin.y);

        String owner = accessMapView().accessApp().accessUsername();

        if (getApp().accessGame().isInInit()) {
            // Applies only when the current creature is a PublicCreatureInPlay; the pressed
            // creature is then cleared and published as the creature under the mouse.
            if (getApp().accessGame().accessCurrentCreature() != null && getApp().accessGame().accessCurrentCreature() instanceof PublicCreatureInPlay)
                if (_creatureUnderLeftClick.getUIN() != getApp().accessGame().accessCurrentCreature().getUIN()) {
                    _creatureUnderLeftClick = null;
                    getApp().setUnderMouseCreature(_creatureUnderLeftClick);
                    return;
                }
        }


        for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures()) {
            if (creature.isActionable(owner)) {
                if (!allowMove(creature))
                    continue;


                if (accessMapView().accessApp() instanceof PC) {
                    // The pause check is repeated inside the loop, so a pause mid-drag stops
                    // before tethers are refreshed.
                    if (accessMapView().accessApp().isPaused())
                        return;

                    ((PC) accessMapView().accessApp()).refreshTethers(creature.getUIN());
                }

                if (creature.hasMovement()) {
                    if (_requests == null)
                        _requests = new ArrayList<String>();

                    // Numbers are concatenated without separators. Example: UIN 42, origin (3,3),
                    // destination (5,4), delta (2,1) give "423.03.05.04.02.01.0".
                    String sid = creature.getUIN() + "" + origin.getX() + "" + origin.getY() + ""
                            + destination.getX() + "" + destination.getY() + "" + delta.getX()
                            + "" + delta.getY();
                    _requests.add(sid);

                    // The destination variable is replaced by this creature's end of path plus the
                    // delta, so later iterations use their own ends while the delta stays the
                    // same.
                    destination = creature.getMovement().accessEndOfPath();
                    destination.translate(delta.x, delta.y);
                    // Only creatures with a UIN below 100000 get their view and model location set
                    // here.
                    if (creature.getUIN() < 100000L) {

                        _mapView.assignMobLocation(creature, destination);
                        if (!creature.compareLocation(destination))
                            creature.setLocation(destination);
                    }

                    // Runs inside the loop: with three moving creatures, three transition tasks
                    // start, each over the whole selection.
                    commitTransition(_mapView.accessSelectedCreatures());
                }

            }
        }

        // The view is redrawn and its drop bar refreshed after all creatures have been moved.
        _mapView.makeBufferDirty();

        _mapView.repaint();
        _mapView.refreshInstrumentDropBar();
    }//EO_LEFT_DRAGGED


}//EO_CLASS
