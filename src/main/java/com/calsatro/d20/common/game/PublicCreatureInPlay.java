/*
 * Holds a creature in play: a template, its effect list and applied feature behaviors, plus a
 * visible flag, a visibility mask, an owner and a dirty flag. Ownership decides who may act on it,
 * and the footprint comes from the template's scaled face and the creature's location.
 * determineIfCreatureIsVisible combines ownership, the mask and fog-of-war state, and sometimes
 * hands a pixel check to a pool task that updates _visible later. The last two helpers inspect
 * effects for Ready or Delay and compare DEX scores to order two creatures.
 */
package com.calsatro.d20.common.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureEffect_Delay;
import com.calsatro.d20.dm.game.CreatureEffect_Ready;
import com.calsatro.d20.pc.PC;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class PublicCreatureInPlay extends AbstractCreatureInPlay implements Serializable {
    private static final long serialVersionUID = 3613626656697463753L;
    private ArrayList<PublicEffectInPlay> _effects;
    private boolean _hasEffects;
    /**
     * Also set through setDirty. The background visibility task clears it.
     */
    public boolean _dirty;

    public PublicCreatureInPlay(long UIN, CreatureTemplate template, ArrayList<PublicEffectInPlay> effects, List<AppliedFeatureBehavior> appliedFeatureBehaviorList) {
        this(UIN, template, effects, appliedFeatureBehaviorList, true);
    }

    public PublicCreatureInPlay(long UIN, CreatureTemplate template, ArrayList<PublicEffectInPlay> effects, List<AppliedFeatureBehavior> appliedFeatureBehaviorList, String owner, int visibility, boolean visible) {
        this(UIN, template, effects, appliedFeatureBehaviorList, visible);
        setVisibilityMask(visibility);
        setOwner(owner);
    }

    public PublicCreatureInPlay(long UIN, CreatureTemplate template, ArrayList<PublicEffectInPlay> effects, List<AppliedFeatureBehavior> appliedFeatureBehaviorList, boolean visible) {
        super(template);
        this.setAppliedFeatureBehaviorList(appliedFeatureBehaviorList);
        setUIN(UIN);
        // hasEffects reports the flag fixed here; later changes to the effect list do not update
        // it.
        if (null == effects) {
            _effects = new ArrayList();
            _hasEffects = true;
        } else {
            _effects = effects;

            _hasEffects = (!_effects.isEmpty());
        }
        this._visible = visible;
        // The mask follows the visible flag here. The seven-argument constructor then overrides it
        // with its explicit value.
        if (visible) {
            this._visibilityMask = DM.MASK_NONE;
        } else {
            this._visibilityMask = DM.MASK_ALL;
        }
    }

    @Override
    public CreatureTemplate getTemplate() {
        return this._template;
    }

    @Override
    public ArrayList<PublicEffectInPlay> getEffects() {
        return this._effects;
    }

    @Override
    public boolean hasEffects() {
        return this._hasEffects;
    }

    @Override
    public Rectangle getFootprint() {
        // A missing location places the footprint at the origin. Rotation swaps the sides, so a 2
        // by 1 face becomes 1 by 2.
        Dimension face = this._template.getScaledFace();
        Point location = getLocation();

        if (location == null) {
            location = new Point(0, 0);
        }
        return new Rectangle(location, isRotated() ? new Dimension(face.height, face.width) : face);
    }

    @Override
    public boolean isActionable(String thatOwner) {
        String thisOwner = getOwner();

        // The literal owner "Publicly Owned" lets anyone act. A null owner matches only a null
        // caller; otherwise the owners must be equal, so owner a with caller b gives false.
        if ("Publicly Owned".equals(thisOwner)) {
            return true;
        }
        if (thisOwner == null) {
            return thatOwner == null;
        }

        return thisOwner.equals(thatOwner);
    }

    @Override
    public void setVisible(boolean visible) {
        this._visible = visible;
    }

    @Override
    public boolean isVisible() {
        return this._visible;
    }

    public void setVisibilityMask(int visibilityMask) {
        this._visibilityMask = visibilityMask;
    }

    public int getVisibilityMask() {
        return this._visibilityMask;
    }

    public void setDirty(boolean dirty) {
        this._dirty = dirty;
    }

    public boolean isDirty() {
        return this._dirty;
    }

    public boolean determineIfCreatureIsVisible() {
        boolean debug = false;

        // Assumes the app held by Rules is a PC. Any other app type fails the cast with
        // ClassCastException.
        PC pc = (PC) Rules.getInstance().getAbstractApp();

        boolean owned = isOwnedByOrPublic(pc.accessUsername());
        debug = (pc.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) && (owned);

        Rectangle mobBounds = pc.accessMapView().getFootprintBounds(getFootprint());
        // With fog-of-war polygons present, the value is recomputed only for unowned creatures
        // with a negative mask on maps without easy fog, and then only later, by the task.
        // Otherwise _visible is returned unchanged.
        if (!(pc.accessMapView().accessMap().getFOWPolygons() == null || pc.accessMapView().accessMap().getFOWPolygons().isEmpty())) {

            if ((!pc.accessMapView().accessMap().hasEasyFOW()) && (this._visibilityMask < 0) && (!owned)) {
                // debug is assigned twice, so it is not effectively final. These copies exist
                // because the lambda may capture only effectively final locals.
                boolean debugFinal = debug;

                final boolean postDebug = debug;

                // Samples the center and four inset corners of the footprint against the visibility mask
                Runnable task = () ->
                {
                    if (debugFinal) {
                        lg.warn(PublicCreatureInPlay.this.getName() + " processing by corners");
                    }

                    // Runs later on a pool thread, so it rechecks that polygons still exist and
                    // that the map shown is still the creature's map.
                    if ((!pc.accessMapView().accessMap().getFOWPolygons().isEmpty()) && (pc.accessMapView().accessMap().getUIN() == PublicCreatureInPlay.this.getMapUIN())) {
                        if (postDebug) {
                            PublicCreatureInPlay.this.lg.warn(PublicCreatureInPlay.this.getName() + " processing by corners");
                        }
                        Point2D[] checks = new Point2D[5];

                        // Samples five points: the centre and four corners inset by 10% of the
                        // width. For example, bounds x=100, y=200, 50 by 50 give factor 5, centre
                        // (125, 225) and corners (105, 205), (145, 245), (105, 245), (145, 205).
                        double factor = mobBounds.getWidth() * 0.1D;
                        checks[0] = new Point2D.Double(mobBounds.x + mobBounds.width / 2, mobBounds.y + mobBounds.height / 2);
                        checks[1] = new Point2D.Double(mobBounds.x + factor, mobBounds.y + factor);
                        checks[2] = new Point2D.Double(mobBounds.x + mobBounds.width - factor, mobBounds.y + mobBounds.height - factor);
                        checks[3] = new Point2D.Double(mobBounds.x + factor, mobBounds.y + mobBounds.height - factor);
                        checks[4] = new Point2D.Double(mobBounds.x + mobBounds.width - factor, mobBounds.y + factor);

                        BufferedImage vm = ShadowRender.getInstance().accessVisibilityMask().peek();
                        if (vm != null) {
                            // Any sampled pixel with a non-zero RGB makes the creature visible and
                            // stops the scan; alpha is ignored. Black pixels, and points outside
                            // the image, set it hidden and the scan goes on. A null mask image
                            // leaves _visible as it was.
                            for (int i = 0; i < checks.length; i++)
                                try {
                                    int c = vm.getRGB((int) checks[i].getX(), (int) checks[i].getY());
                                    int r = (c & 0xFF0000) >> 16;
                                    int g = (c & 0xFF00) >> 8;
                                    int b = c & 0xFF;
                                    if ((r != 0) || (g != 0) || (b != 0)) {
                                        PublicCreatureInPlay.this._visible = true;
                                        break;
                                    }
                                    PublicCreatureInPlay.this._visible = false;
                                } catch (ArrayIndexOutOfBoundsException ex) {
                                    PublicCreatureInPlay.this._visible = false;
                                }
                        }
                    }
                    if (postDebug) {
                        PublicCreatureInPlay.this.lg.warn(PublicCreatureInPlay.this.getName() + " vis " + PublicCreatureInPlay.this._visibilityMask);
                        PublicCreatureInPlay.this.lg.warn(PublicCreatureInPlay.this.getName() + " END ");
                    }
                    // Inside the lambda, this is the enclosing creature, so this line clears the
                    // instance's dirty flag.
                    if ((this._dirty) || (!isOwnedByOrPublic(pc.accessUsername()))) {
                        this._dirty = false;
                    }
                };
                // Thread names get the creature name plus the epoch millis at creation, to
                // identify the threads in logs.
                ScheduledExecutorService srv = Rules.getInstance().getScheduledThreadPool("determineViz_" + getName(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Instant instant = Instant.now();
                        long eventID = instant.toEpochMilli();
                        return new Thread(r, "determineViz_" + PublicCreatureInPlay.this.getName() + eventID);
                    }
                });
                try {
                    // Submission failures are caught and logged only with verbose dispatch
                    // logging. The method does not wait for the task, so only later callers see
                    // its result in _visible.
                    srv.submit(task);
                } catch (Exception e) {
                    if (pc.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
                        LoggingManager.warn(getClass(), "Failed to execute determineViz runnable for " + getName() + " : " + e.getMessage());
                    }
                }
            }
        } else if (owned) {
            // Reached only without fog polygons. Owned creatures are visible; for the rest, a
            // positive mask means hidden, a negative mask means visible, and a zero mask keeps the
            // current value.
            this._visible = true;
        } else if (this._visibilityMask > 0) {
            this._visible = false;
        } else if (this._visibilityMask < 0) {
            this._visible = true;
        }
        if (pc.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
            LoggingManager.warn(getClass(), getName() + " has visibility: " + this._visible);
        }
        return this._visible;
    }

    public boolean initNeitherDelayNorReady() {
        // Any Ready or Delay effect makes this false. A null effect list counts as having neither.
        if (this._effects != null) {
            for (GenericEffectModel effect : this._effects) {
                if ((effect instanceof CreatureEffect_Ready)) {
                    return false;
                }
                if ((effect instanceof CreatureEffect_Delay)) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isBefore(PublicCreatureInPlay otherCreature) {
        byte DEX = 1;
        try {
            // The DEX index is read from Rules. On failure the stack trace is printed and index 1
            // is used.
            DEX = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX")).byteValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int myDex = this._template.getAbilityScore(DEX);
        int otherDex = otherCreature._template.getAbilityScore(DEX);
        // Higher DEX goes first, so 14 against 12 gives true. Ties go to the Dice.roll(1, 100) >
        // 50 check rather than a stable key.
        if (myDex > otherDex) {
            return true;
        }
        if (otherDex > myDex) {
            return false;
        }
        return Dice.roll(1, 100) > 50;
    }
}
