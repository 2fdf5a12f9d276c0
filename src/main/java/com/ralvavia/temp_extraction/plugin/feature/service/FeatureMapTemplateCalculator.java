/*
 * Works out how creatures on the map relate to the area templates of template-based applied
 * feature behaviors. It reports OnEnter and OnExit triggers from a creature's last move, lists the
 * creatures under one template, and finds the OnStay behaviors covering a creature. Movement is
 * turned into grid points by Bresenham-style line walks. Each footprint is tested by probing
 * template cells in whole-unit steps from its rounded corner. Every lookup goes through the
 * current map's copy of a template, found by id, and the trigger search first replaces stale
 * stored templates with those copies.
 */
package com.ralvavia.temp_extraction.plugin.feature.service;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.DM;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.logging.log4j.Logger;

public class FeatureMapTemplateCalculator {

    private final static Logger logger = LoggingManager.getLogger(FeatureMapTemplateCalculator.class);

    /**
     * Returns the points from the movement's end-of-path point back to the creature's location.
     * Both ends are snapped to the map's segment grid first. The list is empty when the creature
     * has no movement.
     */
    private static List<Point2D> lastSteps2D(AbstractCreatureInPlay wanderer) {
        List<Point2D> fullPath = new ArrayList<>();
        // Gives the number of grid subdivisions per unit. Rounding value times segments and
        // dividing back snaps to the nearest 1/segments. With segments = 2, x = 3.3 gives
        // round(6.6) = 7, then 7 / 2 = 3.5.
        double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();

        if (null != wanderer.getMovement())
            fullPath.addAll(calculatePathPoints2D(
                    (Math.round(wanderer.getLocation().getX() * segments)) / segments,
                    (Math.round(wanderer.getLocation().getY() * segments)) / segments,
                    Math.round(wanderer.getMovement().accessEndOfPath().getX() * segments) / segments,
                    Math.round(wanderer.getMovement().accessEndOfPath().getY() * segments) / segments));

        // The walk runs from the location to the end of the path. After reversing, index 0 is the
        // end-of-path point and the last index is the current location.
        Collections.reverse(fullPath);

        return fullPath;
    }

    /**
     * Integer version of the same walk: coordinates are truncated by the int casts, so 3.7 becomes
     * 3. The list is reversed in the same way.
     */
    private static List<Point> lastSteps(AbstractCreatureInPlay wanderer) {
        List<Point> fullPath = new ArrayList<>();

        if (null != wanderer.getMovement())
            fullPath.addAll(calculatePathPoints((int) wanderer.getLocation().getX(),
                    (int) wanderer.getLocation().getY(),
                    (int) wanderer.getMovement().accessEndOfPath().getX(),
                    (int) wanderer.getMovement().accessEndOfPath().getY()));
        Collections.reverse(fullPath);
        return fullPath;
    }


    // Bresenham line walk between two points
    private static List<Point2D> calculatePathPoints2D(double x1, double y1, double x2, double y2) {
        // Walks one unit per step along the longer axis, like Bresenham. When less than one unit
        // remains on an axis, that coordinate jumps straight to the target, so fractional end
        // points are still reached and the loop stops. For example, (0,0) to (2.5,0) yields (0,0),
        // (1,0), (2,0), (2.5,0).
        List<Point2D> path = new ArrayList<>();
        double dx = Math.abs(x2 - x1);
        double dy = Math.abs(y2 - y1);
        double sx = (x1 < x2) ? 1 : -1;
        double sy = (y1 < y2) ? 1 : -1;
        // err tracks how far the walk has drifted from the ideal line. Each branch below moves one
        // axis and corrects err, and both can fire in one step to make a diagonal move.
        double err = dx - dy;
        while (true) {
            path.add(new Point2D.Double(x1, y1));
            if (x1 == x2 && y1 == y2) break;
            double e2 = 2 * err;
            if (e2 > -dy) {
                err = err - dy;
                x1 = (Math.abs(x2 - x1) < 1) ? x2 : x1 + sx;
            }
            if (e2 < dx) {
                err = err + dx;
                y1 = (Math.abs(y2 - y1) < 1) ? y2 : y1 + sy;
            }
        }
        return path;
    }


    /**
     * Classic integer Bresenham walk with both end points included. For example, (0,0) to (3,1)
     * gives (0,0), (1,0), (2,1), (3,1). When the two points are equal, the path holds just that
     * point.
     */
    private static List<Point> calculatePathPoints(int x1, int y1, int x2, int y2) {
        List<Point> path = new ArrayList<>();
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int sx = (x1 < x2) ? 1 : -1;
        int sy = (y1 < y2) ? 1 : -1;
        int err = dx - dy;
        while (true) {
            path.add(new Point(x1, y1));
            if (x1 == x2 && y1 == y2) break;
            int e2 = 2 * err;
            if (e2 > -dy) {
                err = err - dy;
                x1 = x1 + sx;
            }
            if (e2 < dx) {
                err = err + dx;
                y1 = y1 + sy;
            }
        }
        return path;
    }


    //Collects OnEnter/OnExit triggers caused by the creature's last move
    public static Map<AppliedFeatureBehavior, List<FeatureEffectTrigger>> findEnterExitTriggers(DM dm, AbstractCreatureInPlay creatureInPlay) {
        // Index 0 is the end-of-path point and the last index is the current location. With no
        // movement the path is empty, so no trigger is found, but each present template still puts
        // an empty list for its effect.
        List<Point2D> creaturesPath = lastSteps2D(creatureInPlay);

        Map<AppliedFeatureBehavior, List<FeatureEffectTrigger>> eventsAppeared = new HashMap<>();
        for (AppliedFeatureBehavior effect : dm.accessGameNative().accessAppliedFeatureEffects()) {
            // Only behaviors whose usage is a template take part. Other applied effects never
            // appear in the result.
            if (effect.getFeatureBehaviorInProgress().getBehavior().getFeatureUsage().isTemplate()) {
                List<FeatureEffectTrigger> triggersSequence = new ArrayList<>();
                // Iterates over a copy because the loop removes and adds templates in the live
                // collection, which would break an iterator over that collection.
                ArrayList<MapTemplate> templates = new ArrayList<>(effect.getFeatureBehaviorInProgress().getTemplates());

                for (MapTemplate template : templates) {
                    // Only templates that belong to the map now shown are refreshed. Templates of
                    // other maps are kept unchanged.
                    if (template.getMapUIN() == dm.accessMapView().accessMap().getUIN().longValue()) {
                        Optional<MapTemplate> optional = dm.accessMapView().accessMap().getTemplate(template.getId());

                        try {
                            // When the stored template's origin differs from the map's copy with
                            // the same id, the stored one is swapped for the map's copy. Any
                            // exception, such as get() on an empty Optional when the map lacks the
                            // id, is swallowed and the stored template stays.
                            if (!template.getOrigin().equals(optional.get().getOrigin()) &&
                                    effect.getFeatureBehaviorInProgress().getTemplates().contains(template)) {
                                if (dm.accessPreferences().accessBoolean("enableVerboseDispatchLogging"))
                                    logger.warn("refreshing template " + template.getId());
                                effect.getFeatureBehaviorInProgress().getTemplates().remove(template);
                                effect.getFeatureBehaviorInProgress().getTemplates().add(optional.get());
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Caster-excluded effects are skipped for their caster only after the refresh
                // above, so their templates are still brought up to date. No entry is added for
                // them.
                if (effect.getFeatureBehaviorInProgress().getEffectInProgress().isExcludeCaster() &&
                        effect.getFeatureBehaviorInProgress().getCasterUIN() == creatureInPlay.getUIN())
                    continue;

                // All templates of one effect add to the same triggersSequence list, and that list
                // is put again for each present template. The effect ends up mapped to the
                // triggers merged from all its templates, each trigger at most once.
                for (MapTemplate template : effect.getFeatureBehaviorInProgress().getTemplates()) {
                    Optional<MapTemplate> optional = dm.accessMapView().accessMap().getTemplate(template.getId());

                    if (optional.isPresent()) {
                        Rectangle2D footprint = creatureInPlay.getFootprint();

                        boolean startedIn = false;
                        boolean endedIn = false;

                        // Each path point is tested with a rectangle of the creature's footprint
                        // size whose corner sits at that point.
                        for (int i = 0; i < creaturesPath.size(); i++) {

                            // startedIn is tested at path point 0 and rechecked each pass until it
                            // is true. The answer does not change, because the same point is
                            // tested.
                            if (!startedIn) {
                                Rectangle2D testTangle = new Rectangle2D.Double(creaturesPath.get(0).getX(),
                                        creaturesPath.get(0).getY(),
                                        footprint.getWidth(),
                                        footprint.getHeight());
                                startedIn = isCreatureBeneath(dm, template, testTangle);
                            }

                            Rectangle2D testTangle = new Rectangle2D.Double(creaturesPath.get(i).getX(),
                                    creaturesPath.get(i).getY(),
                                    footprint.getWidth(),
                                    footprint.getHeight());

                            // Example with three points where only the middle one is covered:
                            // startedIn is false, i = 1 is covered, so OnEnter is added. Starting
                            // covered and ending uncovered adds only OnExit. Entering and leaving
                            // again within one move still yields only OnEnter.
                            endedIn = isCreatureBeneath(dm, template, testTangle);

                            // OnExit is appended at most once, when the last path point is outside
                            // the template. OnEnter appears at most once.
                            if (startedIn) {
                                if (!endedIn && i == creaturesPath.size() - 1) {
                                    if (!triggersSequence.contains(FeatureEffectTrigger.OnExit)) {
                                        triggersSequence.add(FeatureEffectTrigger.OnExit);
                                    }
                                }
                            } else if (!startedIn) {
                                if (endedIn) {
                                    if (!triggersSequence.contains(FeatureEffectTrigger.OnEnter)) {
                                        triggersSequence.add(FeatureEffectTrigger.OnEnter);
                                    }
                                }
                            }
                        }

                        eventsAppeared.put(effect, triggersSequence);
                    }
                }

            }
        }

        return eventsAppeared;
    }

    /**
     * Returns true once any probed cell is covered by the given template. Probing starts at the
     * footprint's corner snapped to the segment grid and moves in whole units up to the far edge
     * minus one. With segments = 1, x = 2 and width 2, columns 2 and 3 are checked.
     */
    protected static boolean isCreatureBeneath(DM dm, MapTemplate template, Rectangle2D footprint) {
        double segments = dm.accessMapView().getSegmentation();
        double step = 1 / segments;

        // The far edge minus one is the last whole cell inside the footprint. It is snapped to the
        // grid the same way as the start, so the two ends line up.
        double x2 = footprint.getX() + footprint.getWidth() - 1;
        x2 = (double) Math.round(x2 * segments) / segments;
        double y2 = footprint.getY() + footprint.getHeight() - 1;
        y2 = (double) Math.round(y2 * segments) / segments;

        boolean miss = true;
        Double fx = ((double) Math.round(footprint.getX() * segments)) / segments;
        Double fy = ((double) Math.round(footprint.getY() * segments)) / segments;
        double x = fx;
        double y = fy;
        boolean hit = false;
        int count = 0;

        // hit ends both loops: the break leaves the inner loop, and the hit condition stops the
        // outer one. A footprint of width or height below one probes no cell and returns false.
        for (x = fx; x <= x2 && hit == false; x += 1) {
            for (y = fy; y <= y2 && hit == false; y += 1) {
                count++;
                if (template.isCellCovered(new Point2D.Double(x, y))) {
                    hit = true;
                    break;
                }
            }
        }
        return hit;
    }

    /**
     * Returns the creatures on the current map view whose footprint overlaps the map's copy of the
     * template, each creature at most once and in map-view order. It returns an empty list when
     * the map has no template with that id.
     */
    public static List<AbstractCreatureInPlay> findTargetedCreaturesUnderTemplate(MapTemplate template, AbstractApp app) {
        List<AbstractCreatureInPlay> creatures = app.accessMapView().accessCreatures();
        List<AbstractCreatureInPlay> targets = new ArrayList<>();

        //Get template from map
        if (app.accessMapView().accessMap().getTemplate(template.getId()).isPresent()) {
            // Replaces the argument with the map's copy, so coverage is tested against the
            // template's current state rather than the caller's object.
            template = app.accessMapView().accessMap().getTemplate(template.getId()).get();
        } else return targets;

        double segments = app.accessMapView().getSegmentation();
        double step = 1 / segments;

        // Footprints are integer rectangles, and each is probed with the same corner-to-far-edge
        // scan as isCreatureBeneath.
        for (Iterator<AbstractCreatureInPlay> i = creatures.iterator(); i.hasNext(); ) {
            AbstractCreatureInPlay creature = i.next();
            Rectangle footprint = creature.getFootprint();

            double x2 = footprint.getX() + footprint.getWidth() - 1;
            x2 = (double) Math.round(x2 * segments) / segments;
            double y2 = footprint.getY() + footprint.getHeight() - 1;
            y2 = (double) Math.round(y2 * segments) / segments;

            boolean miss = true;
            Double fx = ((double) Math.round(footprint.getX() * segments)) / segments;
            Double fy = ((double) Math.round(footprint.getY() * segments)) / segments;
            double x = fx;
            double y = fy;
            int count = 0;

            // Setting miss to false after adding the creature ends both loops, so a creature under
            // several cells is added only once.
            for (x = fx; x <= x2 && miss == true; x += 1) {
                for (y = fy; y <= y2 && miss == true; y += 1) {
                    count++;
                    if (template.isCellCovered(new Point2D.Double(x, y))) {
                        targets.add(creature);
                        miss = false;
                        break;
                    }
                }
            }
        }

        return targets;
    }

    /**
     * Returns the template-based applied behaviors whose current map template covers the
     * creature's footprint and which have at least one effect triggered OnStay. An effect is added
     * once for each of its templates that covers the creature.
     */
    public static List<AppliedFeatureBehavior> findOnStayAppliedEffectsForCreature(AbstractCreatureInPlay creatureInPlay, DM dm) {
        List<AppliedFeatureBehavior> effectss = new ArrayList<>();

        double segments = dm.accessMapView().getSegmentation();
        double step = 1 / segments;

        // segments is read once here and used for every effect and template examined below.
        for (AppliedFeatureBehavior effect : dm.accessGameNative().accessAppliedFeatureEffects()) {
            if (effect.getFeatureBehaviorInProgress().getBehavior().getFeatureUsage().isTemplate()) {
                for (MapTemplate template : effect.getFeatureBehaviorInProgress().getTemplates()) {

                    MapTemplate trueTemplate = null;

                    // A template missing from the map is skipped, and the remaining templates and
                    // effects are still examined.
                    try {
                        // get() on an empty Optional throws NoSuchElementException, which the
                        // catch turns into a skip.
                        trueTemplate = dm.accessMapView().accessMap().getTemplate(template.getId()).get();
                    } catch (Exception e) {
                        continue;
                    }

                    if (trueTemplate == null) continue;

                    Rectangle footprint = creatureInPlay.getFootprint();

                    double x2 = footprint.getX() + footprint.getWidth() - 1;
                    x2 = (double) Math.round(x2 * segments) / segments;
                    double y2 = footprint.getY() + footprint.getHeight() - 1;
                    y2 = (double) Math.round(y2 * segments) / segments;

                    boolean miss = true;
                    Double fx = ((double) Math.round(footprint.getX() * segments)) / segments;
                    Double fy = ((double) Math.round(footprint.getY() * segments)) / segments;
                    double x = fx;
                    double y = fy;
                    int count = 0;

                    for (x = fx; x <= x2 && miss == true; x += 1) {
                        for (y = fy; y <= y2 && miss == true; y += 1) {
                            count++;
                            if (trueTemplate.isCellCovered(new Point2D.Double(x, y))) {
                                // The trigger check runs only after a covered cell is found. A
                                // covered creature whose behavior has no OnStay effect still stops
                                // the scan, but nothing is added.
                                if (checkFeatureHaveEffectsWithTrigger(effect, FeatureEffectTrigger.OnStay)) {
                                    effectss.add(effect);
                                }

                                miss = false;
                                break;
                            }
                        }
                    }
                }
            }
        }


        return effectss;
    }


    /**
     * Builds the path from the current location through all return points.
     *
     * @param wanderer creature whose movement is walked
     */
    private static void totalPathWithAllReturnPoints(AbstractCreatureInPlay wanderer) {
        // Walks from the creature's location to the last return point, then back through the
        // return points down to index 0. Adjacent segments share end points, so each joint appears
        // twice. With fewer than two return points it walks from the location to the start of the
        // path instead.
        List<Point> steps = wanderer.getMovement().accessReturnPath();
        List<Point> fullPath = new ArrayList<>();

        if (steps.size() >= 2) { //cover start point
            fullPath.addAll(calculatePathPoints((int) wanderer.getLocation().getX(),
                    (int) wanderer.getLocation().getY(),
                    (int) steps.get(steps.size() - 1).getX(),
                    (int) steps.get(steps.size() - 1).getY()));

            // Goes backwards, so each segment runs from point i to point i - 1 and the walk ends
            // at the first return point.
            for (int i = steps.size() - 1; i > 0; i--) {
                List<Point> path = calculatePathPoints((int) steps.get(i).getX(), (int) steps.get(i).getY(), (int) steps.get(i - 1).getX(), (int) steps.get(i - 1).getY());
                fullPath.addAll(path);
            }
        } else {
            List<Point> path = calculatePathPoints((int) wanderer.getLocation().getX(),
                    (int) wanderer.getLocation().getY(),
                    (int) wanderer.getMovement().accessStartOfPath().getX(),
                    (int) wanderer.getMovement().accessStartOfPath().getY());

            fullPath.addAll(path);
        }
    }

    /**
     * Returns true when any effect of the behavior has a trigger equal to the given one, and false
     * when the behavior has no effects.
     */
    private static boolean checkFeatureHaveEffectsWithTrigger(AppliedFeatureBehavior appliedFeatureBehavior, FeatureEffectTrigger trigger) {
        for (FeatureEffect effect : appliedFeatureBehavior.getFeatureBehaviorInProgress().getBehavior().getFeatureEffects()) {
            if (effect.getTrigger().equals(trigger)) return true;
        }

        return false;
    }
}
