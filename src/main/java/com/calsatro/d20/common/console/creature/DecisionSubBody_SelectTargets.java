/*
 * A decision sub-body for the targets of a special ability, which it reads from and writes to its
 * parent DecisionVC_UseSpecialAbility. demand loads the parent's current targets into a
 * TargetCreaturesView. commit writes back the creatures it holds and ends the targeting. discard
 * and cleanup also end it. The collapsed view shows one icon per target, and a click reopens the
 * full view.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.decision.game.TargetCreaturesView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Chooses the targets of a special ability being used: while open, creatures clicked on the map
 * become targets; commit hands them to the decision.
 */
public class DecisionSubBody_SelectTargets extends DecisionVCSubBody {

	/**
	 * Null until buildSubBody runs, which is why discard and cleanup check it.
	 */
	private TargetCreaturesView _targets;

	public DecisionSubBody_SelectTargets(DecisionVC_UseSpecialAbility decision) {
		// The special-ability decision serves as both the decision and the replacer.
		super(decision, decision);
	}

	private DecisionVC_UseSpecialAbility accessParent() {
		return (DecisionVC_UseSpecialAbility) accessDecision();
	}

	@Override
	protected String defineTitle() {
		return "Select Targets";
	}

	@Override
	protected JComponent buildSubBody() {
		_targets = new TargetCreaturesView(accessParent().accessApp());
		JComponent subBody = _targets.buildView();
		// The view is held at 150 pixels high.
		PanelFactory.fixHeight(subBody, 150);
		return subBody;
	}

	/**
	 * Starts from the decision's targets and puts the map in targeting mode.
	 */
	@Override
	public void demand() {
		// Clears before initializing, so targets left from an earlier opening do not come back.
		_targets.clearTargets();
		_targets.initialize();
		for (AbstractCreatureInPlay target : accessParent().accessTargets())
			_targets.recognizeDeclareTarget(new Target_CreatureInPlay(target.getUIN(), accessParent().accessApp().accessGame()));
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		List<AbstractCreatureInPlay> targets = new ArrayList<AbstractCreatureInPlay>();
		for (Target_Abstract target : _targets.accessTargets())
			if (target instanceof Target_CreatureInPlay && null != ((Target_CreatureInPlay) target).accessTarget())
				targets.add(((Target_CreatureInPlay) target).accessTarget());
		accessParent().assignTargets(targets);
		// Ends targeting on the map once the targets are written back.
		_targets.cleanup();
		updateCollapsedView();
	}

	@Override
	public void discard() {
		if (null != _targets)
			_targets.cleanup();
	}

	@Override
	public void cleanup() {
		if (null != _targets)
			_targets.cleanup();
	}

	/**
	 * Targets are dropped one by one in the full view.
	 */
	@Override
	protected boolean suppressDelete() {
		return true;
	}

	@Override
	protected JComponent accessCollapsedView() {
		// Read from the parent, so the summary shows the committed targets.
		AbstractCreatureInPlay[] targets = accessParent().accessTargets();
		if (targets.length == 0) {
			JComponent label = D20LF.L.labelCommon("click to choose targets", SwingConstants.LEFT, 14);
			label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
			return label;
		}
		final AbstractApp app = accessParent().accessApp();
		// One listener is shared by every icon; pressing any of them reopens the full view.
		final ActionListener demand = buildDemandAction();
		JComponent area = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));
		for (AbstractCreatureInPlay target : targets) {
			area.add(new TargetedCreature(target, new TargetedCreature.Provider() {
				@Override
				public AbstractApp peekApp() {
					return app;
				}

				@Override
				public ActionListener buildPressAction() {
					return demand;
				}
			}));
		}
		area.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
		return PanelFactory.newHuggingPanelW(area);
	}
}
