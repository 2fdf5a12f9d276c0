/*
 * Lists every effect in play and every applied feature behaviour in one column of panels, each
 * with actions that cancel the whole effect or a single target of it. The gump registers itself as
 * a game listener when its content is built. From then on, changes to the population or the
 * initiative order rebuild the list. Each cancel goes through the game model or the
 * applied-feature manager, then broadcasts the game to the players and rebuilds.
 */
package com.calsatro.d20.dm.game;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.AppliedFeatureEffectPanel;
import com.calsatro.d20.common.console.creature.EffectInPlayPanel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.GameModelListener;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingConstants;

/**
 * Every effect in the game-master's game and every feature applied to a creature, with the rounds
 * each has left and the creatures it lies on. The game-master cancels an effect, or one target of
 * it, here. The list follows the game as it changes.
 */
public class ActiveEffectsGump extends AbstractTabletopGump implements GameModelListener {

	private final DM _dm;

	/**
	 * One column of panels, one per effect or applied feature, or a single label when there are
	 * none.
	 */
	private final JComponent _areaEffects;

	public ActiveEffectsGump(DM dm) {
		_dm = dm;
		// GridLayout with 0 rows and 1 column makes a single column of any length, with 2 pixels
		// between panels.
		_areaEffects = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		_areaEffects.setBorder(D20LF.Brdr.padded(2));
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.25, 0.5);
		// Placed at the tabletop's top-right corner: on a tabletop 1200 wide with a gump 300 wide,
		// x is 900 and y is 0.
		return new TabletopGumpModel(new Rectangle(tabletop.getSize().width - size.width, 0, size.width, size.height));
	}

	@Override
	protected JComponent buildGumpContent() {
		// From here on, population and initiative changes reach populationChanged and
		// activesChanged and rebuild the list.
		_dm.accessGameNative().addGameModelListener(this);
		refresh();
		JComponent area = PanelFactory.newClearPanel();
		area.add(D20LF.Spcl.sPane(PanelFactory.newHuggingPanelN(_areaEffects)), BorderLayout.CENTER);
		return area;
	}

	public void refresh() {
		// Listener calls, cancel actions and the first build all rebuild through D20LF.swingSafe
		// rather than calling rebuild directly.
		D20LF.swingSafe(this::rebuild, false);
	}

	private void rebuild() {
		GameModel game = _dm.accessGameNative();
		_areaEffects.removeAll();
		// Works on a copy, since accessEffects is a live view of the game's list, which may change
		// while panels are built.
		for (EffectInPlay effect : new ArrayList<EffectInPlay>(game.accessEffects()))
			_areaEffects.add(new EffectInPlayPanel(_dm, effect, new CancelEffectAction(effect), new EffectControl()));
		// The applied-feature list is the game's own live list, so it is copied as well.
		for (AppliedFeatureBehavior applied : new ArrayList<AppliedFeatureBehavior>(game.accessAppliedFeatureEffects()))
			_areaEffects.add(new AppliedFeatureEffectPanel(_dm, applied, new CancelFeatureAction(applied), new FeatureControl(), true));
		// Nothing was added by either loop, so one centred label stands in for an empty list.
		if (_areaEffects.getComponentCount() == 0)
			_areaEffects.add(D20LF.L.labelCommon("No Active Effects", SwingConstants.CENTER, 14));
		// The panel's children were replaced, so layout and painting must be redone for the change
		// to show.
		_areaEffects.revalidate();
		_areaEffects.repaint();
	}

	/**
	 * Every cancel ends here: the players are sent the new game first, then this list is rebuilt.
	 */
	private void recognizeChange() {
		_dm.broadcastGame();
		refresh();
	}

	/**
	 * Cancels the effect as a whole: GameModel.cancelEffect takes it off every creature and out of
	 * play.
	 */
	private class CancelEffectAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final EffectInPlay _effect;

		private CancelEffectAction(EffectInPlay effect) {
			_effect = effect;
			putValue(SHORT_DESCRIPTION, "Cancel " + effect.getName() + " on every target");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_dm.accessGameNative().cancelEffect(_effect);
			recognizeChange();
		}
	}

	private class EffectControl implements EffectInPlayPanel.EffectControl {
		@Override
		public Collection<AbstractCreatureInPlay> defineEffectTargets(GenericEffectModel effect) {
			// The cast holds because rebuild only gives EffectInPlay instances to
			// EffectInPlayPanel.
			return _dm.accessGameNative().accessEffectTargets((EffectInPlay) effect);
		}

		@Override
		public void cancelEffectTarget(GenericEffectModel effect, AbstractCreatureInPlay mini) {
			// If this was the effect's last target, the game model also cancels the effect itself.
			_dm.accessGameNative().cancelEffectTarget((EffectInPlay) effect, (CreatureInPlay) mini);
			recognizeChange();
		}
	}

	/**
	 * Cancels the applied feature behaviour through the manager; the game model's list is not
	 * changed here directly.
	 */
	private class CancelFeatureAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final AppliedFeatureBehavior _applied;

		private CancelFeatureAction(AppliedFeatureBehavior applied) {
			_applied = applied;
			putValue(SHORT_DESCRIPTION, "Cancel " + applied.getName());
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			_dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(_applied);
			recognizeChange();
		}
	}

	private class FeatureControl implements AppliedFeatureEffectPanel.AppliedFeatureEffectControl {
		@Override
		public void cancelFeatureEffectTarget(FeatureEffectInProgress effect, AbstractCreatureInPlay mini) {
			// Cancelling one in-progress feature effect on a creature is treated as cancelling its
			// whole applied behaviour for that creature.
			cancelWholeFeature(effect.getFeatureBehaviorInProgress().getAppliedFeatureBehavior(), mini);
		}

		@Override
		public void cancelWholeFeature(AppliedFeatureBehavior applied, AbstractCreatureInPlay mini) {
			// With no applied behaviour, nothing is cancelled, but the game is still broadcast and
			// the list rebuilt.
			if (null != applied)
				_dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(applied, mini);
			recognizeChange();
		}
	}

	@Override
	public void populationChanged(AbstractGameModel model) {
		refresh();
	}

	@Override
	public void activesChanged(AbstractGameModel model) {
		refresh();
	}

	/**
	 * The list does not depend on combat mode, so a mode change leaves it as it is.
	 */
	@Override
	public void initModeChanged(AbstractGameModel model) {
	}

	@Override
	public String accessTitle() {
		return "Active Effects";
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(200, 150);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.EFFECTS_ICON;
	}
}
