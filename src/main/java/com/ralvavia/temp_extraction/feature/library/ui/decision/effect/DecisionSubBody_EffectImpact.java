/*
 * Shows one effect of a feature use as a row of target icons, each with its primary and secondary
 * save, its attack result and its hit point change. The figures are read from the use's impact
 * data, keyed by creature UIN and then by the effect's processing id. Opening the row builds a
 * save bin panel for the effect. Save overrides flow back through recalculateCreature to the
 * parent decision, and updateLocalAndParentView redraws both the bins and the decision's rows.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision.effect;

import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionSubBody_AbstractFeatureImpact;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_AbstractApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ParentApplyFeature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreatureImpactedEffect;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.panel.SlidingPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * What one effect of the use does to each of its targets. Opened, it sorts the targets by their
 * save, and a save can be overridden there; collapsed, it shows each target with its save and
 * attack results and the change to its hit points.
 */
public class DecisionSubBody_EffectImpact extends DecisionSubBody_AbstractFeatureImpact {

	private final FeatureEffectInProgress effectInProgress;
	private CreatureSaveBinPanel _bins;

	public DecisionSubBody_EffectImpact(DecisionVC_AbstractApplyFeature decision, FeatureEffectInProgress effectInProgress,
										FeatureEffectTrigger trigger, boolean initialTargets) {
		super(decision, trigger, initialTargets);
		this.effectInProgress = effectInProgress;
	}

	public FeatureEffectInProgress accessEffectInProgress() {
		return effectInProgress;
	}

	@Override
	protected String defineTitle() {
		// The effect's full description serves as the row title.
		return effectInProgress.getEffect().getFullDescription(true);
	}

	@Override
	protected JComponent buildSubBody() {
		// Kept so updateLocalAndParentView can redraw it; it stays null until the row is first
		// opened.
		_bins = new CreatureSaveBinPanel(this, effectInProgress, initialTargets);
		return _bins;
	}

	private List<AbstractCreatureInPlay> accessTargets() {
		FeatureEffect effect = effectInProgress.getEffect();
		// An effect aimed at the caster has the caster as its only target, or no target if the
		// caster isn't in play.
		if (effect.isTargetCaster()) {
			AbstractCreatureInPlay caster = app.accessCreature(accessFeatureInProgress().getCasterUIN());
			return caster == null ? Collections.<AbstractCreatureInPlay>emptyList() : Collections.singletonList(caster);
		}
		// Uses the same rule as the parent decision: initial targets when initialTargets is set or
		// the effect has no triggered targets, and triggered ones otherwise.
		return effectInProgress.accessTargets(initialTargets || !effectInProgress.hasTriggeredTargets(), app);
	}

	@Override
	protected JComponent accessCollapsedView() {
		List<AbstractCreatureInPlay> targets = accessTargets();
		// Without targets the row shows the effect's description instead of icons.
		if (targets.isEmpty()) {
			JComponent label = D20LF.L.labelCommon(effectInProgress.getEffect().getFullDescription(true), SwingConstants.LEFT, 16);
			label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
			return label;
		}
		// A single row with as many columns as there are targets, spaced 2 pixels apart.
		JComponent areaTargets = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));
		FeatureEffect effect = effectInProgress.getEffect();
		for (AbstractCreatureInPlay creature : targets) {
			// A target with no impact data, or whose data lacks this effect's processing id, is
			// left out of the row.
			CreaturesFeatureImpactData impact = creature == null ? null : accessFeatureInProgress().getImpactDataMap().get(creature.getUIN());
			if (impact == null) {
				continue;
			}
			CreatureImpactedEffect impacted = impact.getEffectsImpacted().get(effect.getProcessingId());
			if (impacted == null) {
				continue;
			}
			// The first argument tells chooseSaveStatusIcon whether this effect uses the primary
			// save (and on the next line, the secondary save); the second tells whether that save
			// was made.
			byte primary = chooseSaveStatusIcon(FeatureEffectUseSave.Primary.equals(effect.getUseSave()), impacted.isSavedPrimary());
			byte secondary = chooseSaveStatusIcon(FeatureEffectUseSave.Secondary.equals(effect.getUseSave()), impacted.isSavedSecondary());
			// Attack code: 0 when no attack was rolled, 1 when it passed, 2 when it failed.
			byte attack = impacted.isAttackRoled() ? (byte) (impacted.isAttackPassed() ? 1 : 2) : 0;
			// A missing delta counts as 0.
			int delta = impacted.getCurrentEffectDelta() == null ? 0 : impacted.getCurrentEffectDelta();
			areaTargets.add(new EffectedCreature(creature, primary, secondary, attack, delta));
		}
		areaTargets.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
		areaTargets.setToolTipText(effect.getFullDescription(true));
		// The icons are wrapped in an adjustable sliding panel with its x delta set to 50.
		SlidingPanel adjustable = D20LF.Pnl.adjustable(PanelFactory.newHuggingPanelW(areaTargets));
		adjustable.setDeltaX(50);
		return adjustable;
	}

	/**
	 * The overrides were stored as they were made; the decision shows the result.
	 */
	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		updateLocalAndParentView();
	}

	/**
	 * A save of the creature was overridden: its impact is calculated again.
	 */
	public void recalculateCreature(AbstractCreatureInPlay creature) {
		// Only a parent apply decision can recalculate a creature; under any other decision
		// nothing happens.
		if (accessDecision() instanceof DecisionVC_ParentApplyFeature) {
			((DecisionVC_ParentApplyFeature) accessDecision()).recalculateCreature(creature);
		}
	}

	/**
	 * Redraws the bins and the decision.
	 */
	public void updateLocalAndParentView() {
		if (_bins != null) {
			_bins.updateView();
		}
		((DecisionVC_AbstractApplyFeature) accessDecision()).update();
	}
}
