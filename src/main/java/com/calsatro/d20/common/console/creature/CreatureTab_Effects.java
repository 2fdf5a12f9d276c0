/*
 * Lists the effects on the creature and the feature behaviors applied to it, one row each, and
 * rebuilds every row on each refresh. refresh reads the tab's creature from the base class and
 * gives each row a cancel action from the matching buildCancelAction. It shows a placeholder label
 * when there is nothing to list. A cancel action is offered only in the game-master's app. It
 * removes the entry from the game, then from the tab's copy of the creature, then broadcasts the
 * game and refreshes the tab.
 */
package com.calsatro.d20.common.console.creature;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.EffectInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The effects lying on the creature and the features applied to it, with the rounds they have
 * left. In the game-master's app each may be cancelled here.
 */
public class CreatureTab_Effects extends CreatureTab_Abstract {

	/**
	 * Holds the rows; it is emptied and filled again by every refresh.
	 */
	private final JComponent _areaEffects;

	private final JComponent _area;

	public CreatureTab_Effects() {
		// Zero rows and one column lets the grid grow by one row per added panel, with 2 pixels
		// between rows.
		_areaEffects = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		_areaEffects.setBorder(D20LF.Brdr.padded(2));
		_area = PanelFactory.newClearPanel();
		_area.add(D20LF.Spcl.sPane(PanelFactory.newHuggingPanelN(_areaEffects)), BorderLayout.CENTER);
	}

	@Override
	public String declareName() {
		return "Effects";
	}

	@Override
	public JComponent requestContent() {
		return _area;
	}

	@Override
	public void refresh() {
		// Swing components are rebuilt here, so this must run on the event thread.
		D20LF.throwIfNotEventThread();
		_areaEffects.removeAll();
		// provideCreature is called only once accessCreature shows a creature is set; otherwise
		// the tab lists nothing.
		AbstractCreatureInPlay creature = null == accessCreature() ? null : provideCreature();
		AbstractApp app = accessApp();
		boolean any = false;
		if (null != creature && null != app) {
			// Iterates over a copy of the list, so changes to the creature's effects cannot
			// disturb the loop.
			for (GenericEffectModel effect : new ArrayList<GenericEffectModel>(creature.getEffects())) {
				// The action is null outside the game-master's app, so the row gets no cancel
				// control.
				_areaEffects.add(new EffectInPlayPanel(app, effect, buildCancelAction(effect), null));
				any = true;
			}
			for (AppliedFeatureBehavior applied : new ArrayList<AppliedFeatureBehavior>(creature.getAppliedFeatureBehaviorList())) {
				_areaEffects.add(new AppliedFeatureEffectPanel(app, applied, buildCancelAction(applied), null, false));
				any = true;
			}
		}
		// Reached when there is no creature, no app, or both lists are empty.
		if (!any)
			_areaEffects.add(D20LF.L.labelCommon("No Effects", SwingConstants.CENTER, 14));
		_areaEffects.revalidate();
		_areaEffects.repaint();
	}

	/**
	 * Only the game-master cancels effects; the tab shows a copy of the creature, so the effect of
	 * the game is found by its UIN.
	 */
	private Action buildCancelAction(final GenericEffectModel effect) {
		// Players get no action, and neither do effects that are not an EffectInPlay, since only
		// those carry the UIN used to find the game's effect.
		if (!(accessApp() instanceof DM) || !(effect instanceof EffectInPlay))
			return null;
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			{
				putValue(SHORT_DESCRIPTION, "Cancel " + effect.getName());
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				DM dm = (DM) accessApp();
				GameModel game = dm.accessGameNative();
				// Loops over a copy because cancelEffect may change the game's effect list; every
				// game effect with the same UIN is cancelled.
				for (EffectInPlay inPlay : new ArrayList<EffectInPlay>(game.accessEffects()))
					if (inPlay.getUIN() == ((EffectInPlay) effect).getUIN())
						game.cancelEffect(inPlay);
				// Also drops the effect from the tab's copy, so the refresh below no longer shows
				// it.
				provideCreature().getEffects().remove(effect);
				// Broadcasts first so other clients see the cancel, then rebuilds this tab.
				dm.broadcastGame();
				refresh();
			}
		};
	}

	private Action buildCancelAction(final AppliedFeatureBehavior applied) {
		if (!(accessApp() instanceof DM))
			return null;
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			{
				putValue(SHORT_DESCRIPTION, "Cancel " + applied.getName());
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				DM dm = (DM) accessApp();
				// Finds the game's own creature by the UIN of the tab's copy; when none is found,
				// only the copy loses the behavior.
				CreatureInPlay creature = dm.accessCreatureNative(provideCreature().getUIN());
				if (null != creature) {
					// Looks up the game's instance by its in-progress id; when none is found, the
					// tab's copy is cancelled instead.
					AppliedFeatureBehavior nativeApplied = dm.accessGameNative().accessAppliedFeatureByInProgressId(applied.getFeatureBehaviorInProgress().getId());
					dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(null == nativeApplied ? applied : nativeApplied, creature);
				}
				provideCreature().getAppliedFeatureBehaviorList().remove(applied);
				dm.broadcastGame();
				refresh();
			}
		};
	}
}
