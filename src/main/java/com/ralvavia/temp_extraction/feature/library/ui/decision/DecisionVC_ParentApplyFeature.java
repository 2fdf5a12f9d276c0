/*
 * Builds the game master's review of one use of a feature as a column of labelled rows: the name,
 * the cast level, the saves, the targets, and one row for each effect that runs now. A use is
 * either a first use (trigger None) or a run caused by a trigger; the cast-level row appears only
 * on a first use and the saves row only when the usage has a saving throw. The sub-bodies call
 * back into this decision: changed() sets a new behavior and has the feature behavior manager
 * recalculate the use, and update() rebuilds every row from the recalculated state. Commit
 * executes the use through the manager, discard deletes its templates on a first use, and both
 * restore the DM's pause setting after a triggered run.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.feature.library.ui.decision.effect.DecisionSubBody_EffectImpact;
import com.ralvavia.temp_extraction.feature.library.ui.fx.ObjectUpdateListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

/**
 * The game master's review of a calculated use of a feature (or of a triggered run of a lasting
 * one): the level and cost it is cast at, its saves, its targets and what each effect does to
 * each of them. Each change is recalculated at once; committing applies the use.
 */
public class DecisionVC_ParentApplyFeature extends DecisionVC_AbstractApplyFeature implements ObjectUpdateListener<FeatureBehavior> {

	private static final Logger lg = LoggingManager.getLogger(DecisionVC_ParentApplyFeature.class);

	/**
	 * Null is stored as None; None marks a first use and any other value a triggered run.
	 */
	private final FeatureEffectTrigger trigger;
	private final TriggerDelayType delayType;

	private DecisionSubBody_Overcasting _subBodyOvercasting;
	private DecisionSubBody_Saves _subBodySaves;
	private DecisionSubBody_TotalFeatureImpact _subBodyTargets;
	/**
	 * Refilled each time the body is built, and cleared first so a rebuild doesn't keep rows from
	 * the last one.
	 */
	private final List<DecisionSubBody_EffectImpact> _subBodyEffects = new ArrayList<>();
	private JComponent _rows;
	private boolean expandEnabled = true;

	public DecisionVC_ParentApplyFeature(AbstractApp app, FeatureBehaviorInProgress inProgress, FeatureEffectTrigger trigger,
										 boolean initialTargets, TriggerDelayType delayType) {
		// A first use is titled "Apply <name>" and a triggered run "<name>: <trigger>"; the null
		// check comes first, so getName() is never called on a null trigger.
		super(trigger == null || FeatureEffectTrigger.None.equals(trigger) ? "Apply " + inProgress.getName() : inProgress.getName() + ": " + trigger.getName(),
				app, inProgress, null);
		this.trigger = trigger == null ? FeatureEffectTrigger.None : trigger;
		this.delayType = delayType == null ? TriggerDelayType.NONE : delayType;
		// Tells whether this run works on the targets picked at first use (true) or on the targets
		// assigned for the trigger.
		this.initialTargets = initialTargets;
	}

	public FeatureEffectTrigger accessTrigger() {
		return trigger;
	}

	private boolean isFirstUse() {
		return FeatureEffectTrigger.None.equals(trigger);
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		areaNorth.add(new ActorBannerView(app, inProgress.getCasterUIN()), BorderLayout.NORTH);

		// The name field is read-only, and the caret sits at 0 so a long name shows from its
		// start.
		_textName = D20LF.T.field(inProgress.getName(), 18);
		_textName.setCaretPosition(0);
		_textName.setEditable(false);

		// The cast level can be changed only on a first use.
		if (isFirstUse()) {
			_subBodyOvercasting = new DecisionSubBody_Overcasting(this);
		}
		if (inProgress.getBehavior().getFeatureUsage().hasSavingThrow()) {
			_subBodySaves = new DecisionSubBody_Saves(this);
		}
		// The targets row gets a null trigger on a first use and the actual trigger on a triggered
		// run.
		_subBodyTargets = new DecisionSubBody_TotalFeatureImpact(this, isFirstUse() ? null : trigger, initialTargets);
		_subBodyEffects.clear();
		for (FeatureEffectInProgress effect : collectEffects()) {
			_subBodyEffects.add(new DecisionSubBody_EffectImpact(this, effect, trigger, initialTargets));
		}

		// The holder panel stays the same object, so buildRows can refill it after each
		// recalculation.
		_rows = PanelFactory.newClearPanel(new BorderLayout());
		buildRows();

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(areaNorth, BorderLayout.NORTH);
		area.add(_rows, BorderLayout.CENTER);
		return area;
	}

	/**
	 * The effects that run now, as the manager selects them.
	 */
	private List<FeatureEffectInProgress> collectEffects() {
		List<FeatureEffectInProgress> effects = new ArrayList<>();
		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			// On a first use an effect runs if it has no trigger or applies immediately; on a
			// triggered run only effects with exactly that trigger run, so an effect with trigger
			// None is skipped then. Effects flagged to be ignored this round are left out either
			// way.
			boolean runs = isFirstUse()
					? FeatureEffectTrigger.None.equals(effect.getEffect().getTrigger()) || effect.getEffect().isApplyImmediately()
					: trigger.equals(effect.getEffect().getTrigger());
			if (runs && !effect.isIgnoreOnCurrentRound()) {
				effects.add(effect);
			}
		}
		return effects;
	}

	/**
	 * Lays out one labelled row per sub-body with its collapsed view as it is now.
	 */
	private void buildRows() {
		List<JComponent> wests = new ArrayList<>();
		List<JComponent> contents = new ArrayList<>();
		String actionWord = inProgress.getBehavior().getFeatureUsage().getActionWord();
		// Falls back to "Uses" when the usage has no action word.
		addRow(wests, contents, actionWord == null || actionWord.isEmpty() ? "Uses" : actionWord, _textName);
		if (_subBodyOvercasting != null) {
			addRow(wests, contents, "Cast as", _subBodyOvercasting.buildCollapsedView());
		}
		if (_subBodySaves != null) {
			addRow(wests, contents, "Saves", _subBodySaves.buildCollapsedView());
		}
		addRow(wests, contents, "Targets", _subBodyTargets.buildCollapsedView());
		// Effects are numbered from 1, in the order collectEffects returns them.
		int index = 1;
		for (DecisionSubBody_EffectImpact effect : _subBodyEffects) {
			addRow(wests, contents, "Effect " + index++, effect.buildCollapsedView());
		}
		// The old rows are removed, then the panel is revalidated and repainted so Swing lays out
		// and draws the new ones.
		_rows.removeAll();
		_rows.add(D20LF.Pnl.labeled(wests.toArray(new JComponent[0]), contents.toArray(new JComponent[0])), BorderLayout.CENTER);
		_rows.revalidate();
		_rows.repaint();
	}

	private static void addRow(List<JComponent> wests, List<JComponent> contents, String title, JComponent content) {
		JComponent label = D20LF.L.labelCommon(title);
		// The fixed 75-pixel label width keeps the content column aligned across all rows.
		PanelFactory.fixWidth(label, 75);
		wests.add(label);
		contents.add(content);
	}

	@Override
	public List<AbstractCreatureInPlay> accessTargets() {
		// The LinkedHashSet drops a creature targeted by several effects while keeping first-seen
		// order. Each effect gives its initial targets when initialTargets is set or when it has
		// no triggered targets, and its triggered ones otherwise. Only if no effect yields a
		// target are the use's own targets taken.
		Set<AbstractCreatureInPlay> targets = new LinkedHashSet<>();
		for (FeatureEffectInProgress effect : collectEffects()) {
			targets.addAll(effect.accessTargets(initialTargets || !effect.hasTriggeredTargets(), app));
		}
		if (targets.isEmpty()) {
			targets.addAll(inProgress.accessTargets(app));
		}
		return new ArrayList<>(targets);
	}

	@Override
	public void assignTargets(List<AbstractCreatureInPlay> targets) {
		// First-use targets and triggered targets are stored apart in the use, chosen by the same
		// flag the rows were built with.
		if (initialTargets) {
			inProgress.assignTargets(targets);
		} else {
			inProgress.assignTriggeredTargets(targets, trigger);
		}
	}

	/**
	 * A sub-body changed the behavior of this use: everything is calculated again.
	 */
	@Override
	public void changed(FeatureBehavior behavior) {
		inProgress.setBehavior(behavior);
		// The recalculation keeps the same trigger and target mode; the last flag is true for a
		// triggered run. The rows show the new state once update() runs.
		app.accessFeatureBehaviorManager().calculate(inProgress, trigger, initialTargets, !isFirstUse());
	}

	/**
	 * Shows the recalculated state in every row.
	 */
	@Override
	public void update() {
		// Before the body is built there are no rows to refresh.
		if (_rows != null) {
			buildRows();
		}
	}

	/**
	 * A save or roll of one creature was overridden.
	 */
	public void recalculateCreature(AbstractCreatureInPlay creature) {
		// Recalculates only the given creature, keeping the trigger and target mode of this run.
		app.accessFeatureBehaviorManager().recalculateCreature(inProgress, trigger, initialTargets, creature);
	}

	public boolean isExpandEnabled() {
		return expandEnabled;
	}

	/**
	 * While off (the cast level is being edited), the other rows can't be opened.
	 */
	public void setExpandEnabled(boolean expandEnabled) {
		this.expandEnabled = expandEnabled;
		// The flag is stored even before the rows exist, but the components are switched only once
		// they are built.
		if (_rows != null) {
			setEnabledDeep(_rows, expandEnabled);
		}
	}

	private void setEnabledDeep(Component component, boolean enabled) {
		// The walk goes down every nested container; the name field is skipped so it keeps its own
		// enabled state.
		if (component instanceof JComponent && component != _textName) {
			component.setEnabled(enabled);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				setEnabledDeep(child, enabled);
			}
		}
	}

	/**
	 * Commits the saves and impact rows, so their edits are kept before the level or cost
	 * changes.
	 */
	public void commitChilds() {
		// Only the saves row and the effect rows are committed; the cast-level and targets rows
		// are not.
		List<DecisionVCSubBody> children = new ArrayList<>();
		if (_subBodySaves != null) {
			children.add(_subBodySaves);
		}
		children.addAll(_subBodyEffects);
		for (DecisionVCSubBody child : children) {
			try {
				child.commit();
			} catch (UserVisibleException | UserCancelledException e) {
				lg.debug("Row not committed: " + e.getMessage());
			}
		}
	}

	/**
	 * A first use turned down ends unapplied and the templates placed for it leave the map; a
	 * triggered one leaves them to the effect that stays.
	 */
	@Override
	public void discard() {
		if (isFirstUse())
			app.accessFeatureBehaviorManager().deleteTemplates(inProgress);
		resumeAfterTrigger();
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		// Both paths also pass the trigger, the target mode and the delay type to the manager.
		if (isFirstUse()) {
			app.accessFeatureBehaviorManager().executeFeature(inProgress, trigger, initialTargets, delayType);
		} else {
			app.accessFeatureBehaviorManager().executeTriggeredFeature(inProgress, trigger, initialTargets, delayType);
		}
		resumeAfterTrigger();
	}

	/**
	 * A triggered run may have paused the players for this decision; once it is decided, the pause
	 * goes back to the judge's own Pause setting, and the players are told if it changes.
	 */
	private void resumeAfterTrigger() {
		// Applies only after a triggered run and only in the DM app; the pause state is set from
		// the KEY_USE_CUP_HOLDER preference.
		if (!isFirstUse() && app instanceof DM)
			((DM) app).isPaused(app.accessPreferences().accessBoolean(D20PreferencesModel_DM.KEY_USE_CUP_HOLDER));
	}
}
