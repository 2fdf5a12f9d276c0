/*
 * A card shown to the game master after an attack hits. buildCenter shows the attacker against the
 * target, a one-line summary of the hit roll against the defense, and a paged list with one
 * CardRow_AttackDamage per rolled damage. The rows are given the very objects kept in _damages, so
 * commit reads their enabled flag and final damage after the rows have been shown. commit sums the
 * enabled damages and hurts the target once by that total. It then logs the damage, sends the
 * creature out, notifies population listeners and plays a single HP-delta animation.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.actioncard.PagedRowsArea;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The game-master's card for an attack that hit a creature: the attacker against its target, the
 * roll against the defense, and one row per damage rolled. A damage may be fudged or left out on
 * its row; OK deals the selected damage to the target, Cancel deals none.
 */
public class ResolveAttackCard extends ActionCard {

	/**
	 * Damage rows shown per page of the paged area; any damages beyond this spill onto further
	 * pages.
	 */
	private static final int ROWS_PER_PAGE = 4;

	private final DM _dm;

	private final ResolvedCreatureAttack _resolved;

	private final AbstractCreatureInPlay _target;

	/**
	 * The target's defense value, printed after the defense name that the attack resolves.
	 */
	private final int _defense;

	/**
	 * The same objects are handed to the rows in buildCenter and read again in commit.
	 */
	private final List<CreatureAttackDamage> _damages;

	/**
	 * @param damages
	 *            the attack's damages, already rolled for the resolved attack
	 */
	public ResolveAttackCard(DM dm, ResolvedCreatureAttack resolved, AbstractCreatureInPlay target, int defense, List<CreatureAttackDamage> damages) {
		_dm = dm;
		_resolved = resolved;
		_target = target;
		_defense = defense;
		_damages = damages;
	}

	@Override
	public String defineTitle() {
		return "Resolve Attack";
	}

	/**
	 * There is nothing to refresh, because the content is built once from values fixed in the
	 * constructor.
	 */
	@Override
	public void refreshCard() {
	}

	@Override
	protected JComponent buildCenter() {
		DeclaredCreatureAttack attack = _resolved.getAttack();
		CardRow_RowVsRow rowActors = new CardRow_RowVsRow(_dm);
		rowActors.assignActors(new CreatureReference(attack.getAttacker(), _dm), new CreatureReference(_target, _dm));

		// If formatName gives X, the hit roll is 18, resolveDefense gives AC and _defense is 15,
		// the text reads "X: 18 vs AC 15".
		String roll = attack.formatName() + ": " + _resolved.getHitRoll() + " vs " + attack.resolveDefense(_dm) + " " + _defense;
		// A crit takes precedence, so a threat is mentioned only when it was not confirmed as a
		// crit.
		if (_resolved.isCrit())
			roll += ", critical";
		else if (_resolved.isThreat())
			roll += ", threat not confirmed";

		List<JComponent> rows = new ArrayList<JComponent>();
		for (CreatureAttackDamage damage : _damages) {
			CardRow_AttackDamage row = new CardRow_AttackDamage(_dm);
			// Each row also receives the DR taken from the target's template.
			row.assignDamage(damage, _target.getTemplate().getDR());
			rows.add(row);
		}
		PagedRowsArea areaDamage = new PagedRowsArea(ROWS_PER_PAGE);
		areaDamage.assignRows(rows);

		JComponent areaRoll = LAF.Area.clear(0, 4);
		areaRoll.add(D20LF.L.labelCommon(roll, SwingConstants.CENTER, 16), BorderLayout.NORTH);
		areaRoll.add(buildTitledArea("Damage", areaDamage), BorderLayout.CENTER);

		JComponent area = LAF.Area.clear(0, 4);
		area.add(buildTitledArea("Attack", rowActors), BorderLayout.NORTH);
		area.add(areaRoll, BorderLayout.CENTER);
		return area;
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK(), buildCancel() };
	}

	/**
	 * Deals the final damage of every selected row to the target, tells the players and logs it.
	 */
	@Override
	protected void commit() {
		// For example, enabled damages of 7 and 5 plus a disabled 4 give a total of 12, and the
		// target is hurt once by 12.
		int total = 0;
		for (CreatureAttackDamage damage : _damages)
			if (damage.isEnabled())
				total += damage.accessFinalDamage();
		// Nothing happens when the enabled damages add up to zero or less, or when the target is
		// no longer among the game's creatures, so a removed creature is never hurt or animated.
		if (total <= 0 || !_dm.accessGameNative().getAllCreatures().contains(_target))
			return;

		// The hurt is applied first so that the log, the copy sent out and the population
		// listeners all see the new hit points.
		_target.getTemplate().hurt(total);
		_dm.addToGameLog(GameLogTokenFactory.buildCtr(_target, "takes " + total + " damage."));
		_dm.accessChannels().sendCreature((CreatureInPlay) _target);
		_dm.accessGameNative().notifyPopulationChanged();
		// The animation takes a map keyed by creature UIN; only the target is in it, with a
		// negative delta equal to the damage.
		Map<Long, EffectImpactHPDeltaDue> due = new HashMap<Long, EffectImpactHPDeltaDue>();
		due.put(_target.getUIN(), new EffectImpactHPDeltaDue(-total));
		MapAnimationFactory.playHPDeltas(_dm, due);
	}
}
