/*
 * Builds the shared base for decision sub-bodies that show a feature's impact on creatures. It
 * keeps the app, the effect trigger and an initial-targets flag from the apply-feature decision.
 * It also provides a helper that turns save outcomes into a status code. Its inner label shows one
 * affected creature as a 32x32 portrait, with its save and attack results and an HP change painted
 * over it.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_ImageIcon;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JLabel;

public abstract class DecisionSubBody_AbstractFeatureImpact extends DecisionVCSubBody {

    /**
     * Taken from the decision once, in the constructor, so subclasses and the inner label can
     * reach the image provider and the creature-ID setting.
     */
    protected AbstractApp app;
    protected boolean initialTargets;
    protected FeatureEffectTrigger trigger;

    public DecisionSubBody_AbstractFeatureImpact(
            DecisionVC_AbstractApplyFeature featureCast,
            final FeatureEffectTrigger trigger, boolean initialTargets) {

        // The apply-feature decision is passed as both arguments, so the base sees it as the
        // owning decision and as the second collaborator.
        super(featureCast, featureCast);
        this.initialTargets = initialTargets;
        app = featureCast.accessApp();
        this.trigger = trigger;
    }

    public AbstractApp accessApp() {
        return app;
    }

    public FeatureBehaviorInProgress accessFeatureInProgress() {
        // The cast holds because the constructor only accepts a DecisionVC_AbstractApplyFeature.
        return ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress();
    }

    @Override
    protected boolean suppressDelete() {
        // Always true, so the base never offers delete for an impact sub-body.
        return true;
    }

    /**
     * Gives 0 when no save was required, whatever effectSaved says; otherwise 1 for a saved effect
     * and 2 for a failed one. For example, (true, false) gives 2.
     */
    protected byte chooseSaveStatusIcon(boolean saveRequired, boolean effectSaved) {
        byte saveStatus;
        if (saveRequired)
            if (effectSaved)
                saveStatus = 1;
            else
                saveStatus = 2;
        else // savingroll not required
            saveStatus = 0;

        return saveStatus;
    }

    /**
     * Inner class, so it reads the enclosing sub-body's decision and app for its icon and its
     * painting.
     */
    public class EffectedCreature extends JLabel {
        private final Long _UIN;
        private final byte _primarySaveResult;
        private final byte _secondarySaveResult;
        private final int _hpDelta;
        /**
         * Not final because the four-result constructor never sets it, which leaves it at 0.
         */
        private byte _attackStatus;

        public EffectedCreature(
                AbstractCreatureInPlay ctr,
                byte primarySaveResult, byte secondarySaveResult, int hpDelta) {
            super(
                    IconFactory.newImageIcon(
                            ((DecisionVC_AbstractApplyFeature) accessDecision()).accessApp().accessImageProvider()
                                    .getCreatureImage(ctr.getImageID()),
                            new Dimension(32, 32), D20LF.OBS));
            // Stored boxed so that paintComponent can print it with toString when creature IDs are
            // shown.
            _UIN = new Long(ctr.getUIN());
            _primarySaveResult = primarySaveResult;
            _secondarySaveResult = secondarySaveResult;
            // The change to the creature, so damage of 5 comes as -5 and is painted so.
            _hpDelta = hpDelta;
        }

        public EffectedCreature(
                AbstractCreatureInPlay ctr,
                byte primarySaveResult, byte secondarySaveResult, byte attackStatus, int hpDelta) {
            super(
                    IconFactory.newImageIcon(
                            ((DecisionVC_AbstractApplyFeature) accessDecision()).accessApp().accessImageProvider()
                                    .getCreatureImage(ctr.getImageID()),
                            new Dimension(32, 32), D20LF.OBS));
            _UIN = new Long(ctr.getUIN());
            _primarySaveResult = primarySaveResult;
            _attackStatus = attackStatus;
            _secondarySaveResult = secondarySaveResult;
            _hpDelta = hpDelta;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // The portrait is painted first, so the markers and the ID text are drawn on top of
            // it.
            super.paintComponent(g);

            Dimension size = getSize();
            // The 4 pixels come off only the rectangle used for the ID text below, not the
            // markers.
            size.height -= 4;

            Graphics2D g2 = (Graphics2D) g;
            // HP changes are painted only when the app is a DM instance. In any other app, the
            // delta stays hidden.
            if (accessApp() instanceof DM)
                GameLogEntryToken_ImageIcon.paintDelta(g2, _hpDelta);

            GameLogEntryToken_ImageIcon.paintPrimarySaveResult(g2, _primarySaveResult, true);
            GameLogEntryToken_ImageIcon.paintSecondarySaveResult(g2, _secondarySaveResult, false);
            GameLogEntryToken_ImageIcon.paintAttackResult(g2, _attackStatus, false);
            // The ID is drawn centred in the reduced rectangle, at half its height. For a 32x36
            // label, that gives a 32x32 area starting 2 pixels down.
            if (((DecisionVC_AbstractApplyFeature) accessDecision()).accessApp().isCreatureIDShowing())
                D20LF.FX.paintMessageOverAlpha(g2, _UIN.toString(),
                        new Rectangle(0, 2, size.width, size.height), size.height / 2);
            g2.dispose();
        }

    }
}
