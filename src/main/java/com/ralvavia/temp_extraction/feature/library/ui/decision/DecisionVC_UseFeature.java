/*
 * Builds the first dialog of a feature use, showing the caster's banner above two rows: the
 * feature name and a target selector. The selector reads and writes targets through accessTargets
 * and assignTargets, which go straight to the use in progress as its initial targets. Commit fills
 * in the caster when no targets were picked and then passes the use to the feature behavior
 * manager. Discard deletes the use's templates instead.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * The first step of using a feature: its caster picks the targets. Committing hands the use to
 * the feature behavior manager, which has it calculated and reviewed.
 */
public class DecisionVC_UseFeature extends DecisionVC_AbstractApplyFeature {

	private DecisionSubBody_FeatureTargetSelector _subBodyTargets;

	public DecisionVC_UseFeature(AbstractApp app, FeatureBehaviorInProgress inProgress) {
		super("Use " + inProgress.getName(), app, inProgress, null);
		// Targets chosen here are always initial targets, never triggered ones.
		this.initialTargets = true;
	}

	public FeatureBehaviorInProgress getInProgress() {
		return inProgress;
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		areaNorth.add(new ActorBannerView(app, inProgress.getCasterUIN()), BorderLayout.NORTH);

		String actionWord = inProgress.getBehavior().getFeatureUsage().getActionWord();
		// Two labels, each fixed at 75 pixels: the usage's action word (or "Uses" when it has
		// none) and "Target".
		String[] headers = new String[]{actionWord == null || actionWord.isEmpty() ? "Uses" : actionWord, "Target"};
		JComponent[] wests = new JComponent[headers.length];
		for (int i = 0; i < headers.length; i++) {
			wests[i] = D20LF.L.labelCommon(headers[i]);
			PanelFactory.fixWidth(wests[i], 75);
		}

		_subBodyTargets = new DecisionSubBody_FeatureTargetSelector(this);
		// The name field is read-only, and the caret is set to 0 so a long name shows from its
		// start.
		_textName = D20LF.T.field(inProgress.getName(), 18);
		_textName.setCaretPosition(0);
		_textName.setEditable(false);

		JComponent[] contents = {_textName, _subBodyTargets.buildCollapsedView()};

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(areaNorth, BorderLayout.NORTH);
		area.add(D20LF.Pnl.labeled(wests, contents), BorderLayout.CENTER);
		// The preferred size comes from defineSize rather than a fixed dimension.
		area.setPreferredSize(defineSize());
		return area;
	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		// A fresh list, so the selector can't change the use's own collection through it.
		return new ArrayList<>(inProgress.accessTargets(app));
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		inProgress.assignTargets(targets);
	}

	/**
	 * Turned down, the use ends unapplied and the template placed for it leaves the map.
	 */
	@Override
	public void discard() {
		app.accessFeatureBehaviorManager().deleteTemplates(inProgress);
	}

	/**
	 * Without targets the caster uses the feature on itself.
	 */
	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		// The check reads the use's targets again, so targets the selector has already assigned
		// count. If the caster is no longer in play either, the user must pick a target.
		if (accessTargets().isEmpty()) {
			AbstractCreatureInPlay caster = app.accessCreature(inProgress.getCasterUIN());
			if (caster == null) {
				throw new UserVisibleException("Please select at least one target");
			}
			List<AbstractCreatureInPlay> self = new ArrayList<>();
			self.add(caster);
			assignTargets(self);
		}
		app.accessFeatureBehaviorManager().useFeature(inProgress);
	}
}
