/*
 * Builds a single-selection list of every feature offered by a creature's pools, with one entry
 * per pool and feature pair, leaving out pools used on equip or unequip. The first usable entry is
 * preselected, and a double click commits. Commit looks up the feature's behavior in the library
 * and hands it, with its pool and the pool's source link, to the feature behavior manager, which
 * starts the use decision. Charges are enforced here only when the autoStopFeatureUsage preference
 * is on.
 */
package com.ralvavia.temp_extraction.feature.library.ui.decision;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Lets a creature pick one of the features its traits and items give it through their pools.
 * Committing starts the use of the chosen feature.
 */
public class DecisionVC_ChooseFeature extends DecisionVC {

	private final AbstractApp _app;
	private final AbstractCreatureInPlay _creature;
	private JList<Choice> _list;

	public DecisionVC_ChooseFeature(AbstractApp app, AbstractCreatureInPlay creature) {
		super("Use Ability");
		_app = app;
		_creature = creature;
	}

	/**
	 * One feature of one pool.
	 */
	private static class Choice {
		/**
		 * The same feature offered by two pools gives two entries, each costed against its own
		 * pool.
		 */
		final Pool pool;
		final Feature feature;

		Choice(Pool pool, Feature feature) {
			this.pool = pool;
			this.feature = feature;
		}

		/**
		 * Pools that don't spend charges are always usable; a charge pool is usable while its
		 * estimate of uses for this feature is above zero.
		 */
		boolean isUsable() {
			return !PoolUsageTypes.isUsingCharges(pool.getUsageType()) || pool.getEstimatedUsageCount(feature) > 0;
		}

		@Override
		public String toString() {
			// Charge pools show remaining/total and this feature's cost, for example "Fireball
			// (Wand: 3/10, cost 2)"; other pools show the name of their usage type.
			String uses = PoolUsageTypes.isUsingCharges(pool.getUsageType())
					? pool.getRemainingCharges() + "/" + pool.getTotalCharges() + ", cost " + pool.findCost(feature)
					: pool.getUsageType().getName();
			return feature.getFeatureName() + "  (" + pool.getName() + ": " + uses + ")";
		}
	}

	private List<Choice> collectChoices() {
		List<Choice> choices = new ArrayList<>();
		for (Pool pool : _creature.getTemplate().getCreaturePoolContainer().getAllPools()) {
			// Pools whose usage type is ON_EQUIP or ON_UNEQUIP are left out of the list.
			if (PoolUsageTypes.ON_EQUIP.equals(pool.getUsageType()) || PoolUsageTypes.ON_UNEQUIP.equals(pool.getUsageType())) {
				continue;
			}
			for (Feature feature : pool.getFeatures()) {
				choices.add(new Choice(pool, feature));
			}
		}
		return choices;
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent areaNorth = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		areaNorth.add(new ActorBannerView(_app, _creature.getUIN()), BorderLayout.NORTH);

		List<Choice> choices = collectChoices();
		_list = new JList<>(choices.toArray(new Choice[0]));
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Only the first usable choice is preselected; if none is usable nothing is selected, and
		// commit will ask for a choice.
		for (int i = 0; i < choices.size(); i++) {
			if (choices.get(i).isUsable()) {
				_list.setSelectedIndex(i);
				break;
			}
		}
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A double click on a selected row commits, the same as the commit button.
				if (e.getClickCount() == 2 && _list.getSelectedValue() != null) {
					doClick_Commit();
				}
			}
		});

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 6));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(areaNorth, BorderLayout.NORTH);
		// With no choices a label takes the list's place; _list still exists but is empty, so
		// commit reports that nothing was chosen.
		if (choices.isEmpty()) {
			area.add(D20LF.L.labelCommon("No features in this creature's pools"), BorderLayout.CENTER);
		} else {
			area.add(LAF.Area.sPane(_list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		}
		area.setPreferredSize(new Dimension(300, 220));
		return area;
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		// _list is null until the body is built, which commit also treats as no choice.
		Choice choice = _list == null ? null : _list.getSelectedValue();
		if (choice == null) {
			throw new UserVisibleException("Please choose a feature");
		}
		// An unusable choice is blocked only when the autoStopFeatureUsage preference is on;
		// otherwise it goes ahead even without enough charges.
		if (!choice.isUsable() && _app.accessPreferences().accessBoolean("autoStopFeatureUsage")) {
			throw new UserVisibleException(choice.pool.getName() + " has not enough charges left");
		}
		FeatureBehavior behavior = _app.accessFeatureBehaviorLibrary().findBehaviorForFeature(choice.feature);
		// A feature without a behavior in the library can't be used.
		if (behavior == null) {
			throw new UserVisibleException("The rules library has no " + choice.feature.getFeatureName());
		}
		_app.accessFeatureBehaviorManager().demandUseFeatureDecision(_creature, behavior, choice.pool, choice.pool.getSourceLink());
	}

	@Override
	public void cleanup() {
	}
}
