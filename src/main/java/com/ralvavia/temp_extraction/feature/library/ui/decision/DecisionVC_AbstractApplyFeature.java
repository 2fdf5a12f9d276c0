/*
 * Base for decisions that apply a feature. It holds the app, the behavior in progress and an
 * optional effect in progress, all fixed at construction, and leaves reading and replacing the
 * target list to subclasses. isFeature is true when no effect in progress was given, and update
 * and cleanup do nothing unless overridden.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JTextField;

public abstract class DecisionVC_AbstractApplyFeature extends DecisionVC {

    protected final AbstractApp app;
    protected final FeatureBehaviorInProgress inProgress;
    protected final FeatureEffectInProgress effectInProgress;
    protected JTextField _textName;
    /**
     * Never assigned here, so it stays false unless a subclass sets it; sub-bodies read it when
     * collecting each effect's targets.
     */
    protected boolean initialTargets;

    public DecisionVC_AbstractApplyFeature(String title, AbstractApp app, FeatureBehaviorInProgress inProgress, FeatureEffectInProgress effectInProgress) {
        super(title);
        this.app = app;
        this.inProgress = inProgress;
        this.effectInProgress = effectInProgress;
    }

    public static Dimension defineSize() {
        return new Dimension(280, 160);
    }

    public abstract List<AbstractCreatureInPlay> accessTargets();

    public abstract void assignTargets(List<AbstractCreatureInPlay> targets);

    public boolean isInitialTargets() {
        return initialTargets;
    }

    public boolean isFeature() {
        return effectInProgress == null;
    }

    public void update() {

    }

    @Override
    public void cleanup() {

    }

    public AbstractApp accessApp() {
        return app;
    }

    public FeatureBehaviorInProgress accessFeatureInProgress() {
        return this.inProgress;
    }

    public FeatureEffectInProgress accessEffectInProgress() {
        return this.effectInProgress;
    }
}
