/*
 * A decision that picks the spell a caster will cast. The body shows the caster's banner and a
 * Content_Spells list, and picking a spell records it and commits straight away. commit gives the
 * chosen spell its caster and demands a spell-casting decision from the app, after which this
 * decision leaves the queue and cleanup forgets the choice.
 */
package com.calsatro.d20.common.decision.game;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.creature.view.Content_Spells;
import com.calsatro.d20.common.decision.ActorBannerView;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Picks the spell a creature casts, from the spells of each of its spellcasting classes and its
 * freeform casting. The spell chosen goes on to the decision that casts it.
 */
public class DecisionVC_ChooseSpell extends DecisionVC {

	private final AbstractApp _app;

	private final AbstractCreatureInPlay _caster;

	/**
	 * Set by the picker callback and cleared by cleanup. While null, nothing has been chosen and
	 * commit refuses.
	 */
	private SpellBeingCast _chosen;

	public DecisionVC_ChooseSpell(AbstractApp app, AbstractCreatureInPlay caster) {
		super("Choose Spell");
		_app = app;
		_caster = caster;
	}

	@Override
	protected JComponent buildContent_Body() {
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.setBorder(D20LF.Brdr.padded(2));
		area.add(new ActorBannerView(_app, _caster.getUIN()), BorderLayout.NORTH);
		// Picking a spell records it and calls doClick_Commit at once, so the choice itself
		// commits without a separate press of OK.
		area.add(new Content_Spells(_app, _caster, spell -> {
			_chosen = spell;
			doClick_Commit();
		}, false), BorderLayout.CENTER);
		// A fixed preferred size of 320 by 260, whatever the spell list holds.
		area.setPreferredSize(new Dimension(320, 260));
		return area;
	}

	/**
	 * The chosen spell, cast by this creature, goes to the casting decision.
	 */
	@Override
	public void commit() throws UserVisibleException {
		// Pressing OK with nothing chosen keeps the decision open and shows this message.
		if (null == _chosen)
			throw new UserVisibleException("Choose a spell to cast.");
		_chosen.assignCaster(_caster.getUIN());
		// The casting decision is queued through the app. This one leaves its queue only after
		// commit returns.
		_app.demandDecision(DecisionVC_UseSpecialAbility.buildSpellCast(_app, _chosen));
	}

	@Override
	public void cleanup() {
		_chosen = null;
	}

	/**
	 * A newer choice for the same creature takes the place of this one.
	 */
	@Override
	public boolean wantsToReplace(DecisionVC otherDecision) {
		// For example, choosing a spell for creature A while an earlier ChooseSpell for A is
		// waiting discards the earlier one, while one waiting for creature B stays.
		return otherDecision instanceof DecisionVC_ChooseSpell && _caster.matches(((DecisionVC_ChooseSpell) otherDecision)._caster);
	}
}
