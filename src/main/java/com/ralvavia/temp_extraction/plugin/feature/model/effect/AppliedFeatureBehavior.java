/*
 * Live instance of a feature behavior applied in play, identified by a unique number and counting
 * down the rounds it has left. Construction snapshots the in-progress behavior with a
 * serialization deep clone and works out the starting rounds: zero for instant usage, a
 * precalculated duration if one is present, and otherwise the usage duration converted to rounds
 * for its mode. Rounds change only through the setters, zero or fewer counts as expired, and
 * equality and hashing rest on the number alone, so two objects with the same number match
 * whatever their other state.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.effect;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.ObjectLibrary;
import com.sengent.jadvanced.event.Changeling;

import java.io.Serializable;
import java.util.Set;

public class AppliedFeatureBehavior extends Changeling implements Serializable {
    /**
     * Marks an id that was never set and is the counter's starting value, so the first generated
     * id is the current time.
     */
    public static final long UNASSIGNED_UID = -1;

    private static final long serialVersionUID = -7589743522759008525L;
    private long UIN;
    private int visibilityMask;
    private int roundRemaining;
    private FeatureBehaviorInProgress inProgress;

    public AppliedFeatureBehavior(FeatureBehaviorInProgress inProgress) {
        // The id is based on the creation time in milliseconds.
        this(createUIN(), inProgress);
    }

    protected AppliedFeatureBehavior(final Long UIN, final FeatureBehaviorInProgress inProgress) {
        this.UIN = UIN;
        this.visibilityMask = DM.MASK_NONE;
        // A deep copy, so later changes to the caller's in-progress object do not reach the copy
        // stored here.
        this.inProgress = ObjectLibrary.deepCloneUsingSerialization(inProgress);

        if (!inProgress.getBehavior().getFeatureUsage().isInstant()) {
            if (null == inProgress.getCalculatedDuration()) {
                String duration = inProgress.getBehavior().getFeatureUsage().getDuration().getValueOrExpression().toString();
                inProgress.getBehavior().getFeatureUsage().setDuration(duration);
                String mode = inProgress.getBehavior().getFeatureUsage().getDurationMode();
                inProgress.getBehavior().getFeatureUsage().setDurationMode(mode);
                // getValue returns the stored integer of the duration, which is the number that
                // gets converted to rounds below.
                int dur = inProgress.getBehavior().getFeatureUsage().getDuration().getValue();

                // FeatureUsage converts the integer duration and its mode into a round count.
                roundRemaining = FeatureUsage.accessDurationInRounds(dur, mode);
            } else {
                // A precalculated duration takes priority over the usage's own duration.
                roundRemaining = inProgress.getCalculatedDuration();
            }
        } else {
            // Instant effects start with no rounds, so isExpired reports them expired at once.
            roundRemaining = 0;
        }
    }

    /**
     * Leaves the id at 0, the rounds at 0 and the in-progress behavior null.
     */
    public AppliedFeatureBehavior() {
    }

    /**
     * Shared by all instances and read and written only inside the synchronized createUIN.
     */
    private static long lastUIN = UNASSIGNED_UID;

    /**
     * Example: two calls in the same millisecond 1000 return 1000 and then 1001, and a third call
     * still at time 1000 returns 1002, so ids keep rising within a run.
     */
    private static synchronized long createUIN() {
        // The value is the current time in milliseconds, or one more than the last value if that is not later.
        lastUIN = Math.max(System.currentTimeMillis(), lastUIN + 1);
        return lastUIN;
    }

    /**
     * Builds an HTML tooltip with the effect name in bold, a line break, then the rounds left
     * written out in full, passing the unlimited flag along.
     */
    public static String formatHTMLTooltip(final AbstractApp app, final AppliedFeatureBehavior effect) {
        final HTMLTooltip ttip = new HTMLTooltip();
        ttip.bold(effect.getFeatureBehaviorInProgress().getName());
        ttip.br();
        ttip.append(D20LF.formatRoundsRemainingLonghand(effect.isUnlimited(), effect.getRoundsRemaining()));
        return ttip.conclude();
    }
    public int getRoundRemaining() {
        return roundRemaining;
    }

    public void setRoundRemaining(int roundRemaining) {
        this.roundRemaining = roundRemaining;
    }

    public FeatureBehaviorInProgress getInProgress() {
        return inProgress;
    }

    public void setInProgress(FeatureBehaviorInProgress inProgress) {
        this.inProgress = inProgress;
    }

    public long getUIN() {
        return UIN;
    }

    public void setUIN(long UIN) {
        this.UIN = UIN;
    }

    public FeatureBehaviorInProgress getFeatureBehaviorInProgress() {
        return inProgress;
    }

    public Set<AbstractCreatureInPlay> getTargets(AbstractApp abstractApp) {
        return inProgress.accessTargets(abstractApp);
    }

    /**
     * Reads the same field as getRoundRemaining, and both setter pairs write that one field.
     */
    public int getRoundsRemaining() {
        return roundRemaining;
    }

    public void setRoundsRemaining(final int rounds) {
        roundRemaining = rounds;
    }

    public void notifyEffectChangeListeners() {
        notifyChangeListeners();
    }

    /**
     * Unlimited comes from the usage being infinite and is separate from the round count, which
     * isExpired looks at alone.
     */
    public boolean isUnlimited() {
        return inProgress.getBehavior().getFeatureUsage().isInfinite();
    }



    /**
     * When a source pool is set, its name and usage type name go on a first line, followed by the
     * behavior's short description.
     */
    public String formatDetail() {
        String detail = "";
        if (inProgress.getSourcePool() != null) {
            detail += inProgress.getSourcePool().getName() + " " + inProgress.getSourcePool().getUsageType().getName() + "\n";
        }
        detail += inProgress.getBehavior().getShortDescription();
        return detail;
    }

    public boolean isExpired() {
        return getRoundsRemaining() <= 0;
    }

    public String logString() {
        return toString() + " #" + Long.toString(UIN);
    }

    public String getFeatureBehaviorId() {
        return getFeatureBehaviorInProgress().getId();
    }

    public String getFeatureTriggerId() {
        return getFeatureBehaviorInProgress().getParentTriggerId();
    }

    public String getName() {
        return inProgress.getName();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppliedFeatureBehavior)) return false;

        final AppliedFeatureBehavior that = (AppliedFeatureBehavior) o;

        // Only the id decides equality, so copies with different rounds or behavior still count as
        // equal.
        if (UIN != that.UIN) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return (int) (UIN ^ (UIN >>> 32));
    }
}
