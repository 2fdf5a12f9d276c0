/*
 * Shows and edits who a feature affects, as a decision sub-body. The expanded body is a
 * FeatureTargetView built from the feature in progress and the decision's current targets. commit
 * pushes the chosen targets back to the decision, flags all effects for recalculation, updates the
 * decision and re-enables expanding. The collapsed view lists each creature once if it is targeted
 * by the effects of the trigger (or by all effects when trigger is null) and has an entry in the
 * impact map, showing its hit-point change.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.FeatureTargetView;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.panel.SlidingPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

public class DecisionSubBody_TotalFeatureImpact extends DecisionSubBody_AbstractFeatureImpact {

	private FeatureTargetView _targets;

	public DecisionSubBody_TotalFeatureImpact(DecisionVC_AbstractApplyFeature decision, FeatureEffectTrigger trigger, boolean iniitalTargets) {
		super(decision, trigger,iniitalTargets);
	}

	@Override
	protected String defineTitle() {
		return null;
	}

	@Override
	protected JComponent buildSubBody() {
		// A new view is built on each request from the decision's current targets, and its height
		// is fixed at 150.
		_targets = new FeatureTargetView(accessApp(), ((DecisionVC_AbstractApplyFeature) accessDecision()).accessFeatureInProgress(),((DecisionVC_AbstractApplyFeature) accessDecision()).accessTargets());
		JComponent subBody = _targets.buildView();
		PanelFactory.fixHeight(subBody, 150);
		return subBody;
	}

	@Override
	public JComponent provideContent() {
		// Selection starts only after the base class has produced the content, and only once
		// buildSubBody has created the view.
		JComponent comp = super.provideContent();
		if (_targets != null)
			_targets.runSelection();
		return comp;
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		// Nothing is committed until the body has been built at least once.
		if (_targets != null) {
			// The target view commits its own state first, so the targets read back on the next
			// line are the final ones.
			_targets.commit();
			DecisionVC_ParentApplyFeature decision = (DecisionVC_ParentApplyFeature)accessDecision();
			decision.assignTargets(_targets.accessTargets());
			decision.changed(decision.accessFeatureInProgress().getBehavior());

			for(FeatureEffectInProgress feig : accessFeatureInProgress().getEffectInProgresses()){
				feig.getEffect().setTotalRecalculationRequired(true);
				feig.getEffect().setResolved(false);
			}

			//re-set behavior
			decision.changed(accessFeatureInProgress().getBehavior());

			decision.update();
			decision.setExpandEnabled(true);
		}
	}

	@Override
	protected JComponent accessCollapsedView() {
		return getView();
	}

	private JComponent getView() {
		DecisionVC_AbstractApplyFeature decision = (DecisionVC_AbstractApplyFeature)accessDecision();

		List<AbstractCreatureInPlay> targets = decision.accessTargets();

		// With no decision targets, the collapsed view is just a prompt label.
		if (targets.size() == 0) {
			JComponent label = D20LF.L.labelCommon("click to add targets", SwingConstants.LEFT, 16);
			label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
			return label;
		}
		// One row, with as many columns as creatures get added.
		JComponent areaTargets = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));

		boolean hasPrimarySave = decision.accessFeatureInProgress().behavior.getFeatureUsage().getPrimarySave().hasSavingThrow();
		boolean hasSecondarySave = decision.accessFeatureInProgress().behavior.getFeatureUsage().getSecondarySave().hasSavingThrow();

		List<FeatureEffectInProgress> effectToCollect;

		if(trigger!=null)
			effectToCollect = decision.accessFeatureInProgress().getTriggeringEffects(trigger);
		else
			effectToCollect = decision.accessFeatureInProgress().getEffectInProgresses();

		// The HashSet keeps a creature targeted by several effects only once, and its iteration
		// order sets the display order.
		Set<AbstractCreatureInPlay> creatureInPlaySet = new HashSet<AbstractCreatureInPlay>();
		for(FeatureEffectInProgress effectInProgress : effectToCollect){
			for(AbstractCreatureInPlay creatureInPlay : effectInProgress.accessTargets(decision.isInitialTargets(),app)){
				creatureInPlaySet.add(creatureInPlay);
			}
		}

		for(AbstractCreatureInPlay creatureInPlay : creatureInPlaySet){
			handleCreature(areaTargets, hasPrimarySave, hasSecondarySave, creatureInPlay);
		}

		areaTargets.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));

		SlidingPanel adjustable = D20LF.Pnl.adjustable(PanelFactory.newHuggingPanelW(areaTargets));
		adjustable.setDeltaX(50);
		return adjustable;
	}

	private void handleCreature(JComponent areaTargets, boolean hasPrimarySave, boolean hasSecondarySave, AbstractCreatureInPlay creatureInPlay) {
		byte primarySaveStatus = 0;
		byte secondarySaveStatus = 0;

		// A creature with no impact entry for its UIN adds nothing. Others are shown with both
		// save statuses passed as 0 and the entry's HP delta.
		if (accessFeatureInProgress().getImpactDataMap().get(creatureInPlay.getUIN()) != null) {

			areaTargets.add(new EffectedCreature(creatureInPlay, primarySaveStatus, secondarySaveStatus, accessFeatureInProgress().getImpactDataMap().get(creatureInPlay.getUIN()).getHpDelta()));
		}
	}
}
