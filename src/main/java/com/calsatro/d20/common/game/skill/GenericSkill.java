/*
 * Extends the skill template with one creature's own numbers for a skill and sums them into the
 * current bonus. Ranks and misc are stored as shorts, each with an int part that features add.
 * Per-roll bonuses live in a transient map that addBonus fills and clearBonus empties.
 * getCurrentBonus adds all of these and, when a creature is given, its key ability modifier and
 * its skill penalty for that ability.
 */
package com.calsatro.d20.common.game.skill;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A skill as a creature has it: the ranks and miscellaneous bonus entered for it, the parts that
 * features add to each, and the bonuses of the roll being declared. The bonus also counts the key
 * ability's modifier and the armor check penalty.
 */
public class GenericSkill extends GenericSkillTemplate {
	private static final long serialVersionUID = -4047434646154963346L;

	private short _ranks;

	private short _misc;

	private int _rankMod;

	private int _miscMod;

	/**
	 * Bonuses of the roll being declared, such as "options" and "dice"; transient, so they never
	 * outlive the roll.
	 */
	private transient Map<String, Integer> _bonus;

	/**
	 * The feature that gave the creature this skill, if one did, so cancelling it can take the
	 * skill away again.
	 */
	private String _parentFeatureId;

	private String _shortDesc = "";

	private String _longDesc = "";

	public GenericSkill() {
		super();
	}

	public GenericSkill(String name, byte ability, String group) {
		super(name, ability, group);
	}

	public short getRanks() {
		return _ranks;
	}

	public void setRanks(short ranks) {
		_ranks = ranks;
	}

	public short getMisc() {
		return _misc;
	}

	public void setMisc(short misc) {
		_misc = misc;
	}

	public int getRankMod() {
		return _rankMod;
	}

	public void setRankMod(int rankMod) {
		_rankMod = rankMod;
	}

	public int getMiscMod() {
		return _miscMod;
	}

	public void setMiscMod(int miscMod) {
		_miscMod = miscMod;
	}

	public String getParentFeatureId() {
		return _parentFeatureId;
	}

	public void setParentFeatureId(String parentFeatureId) {
		_parentFeatureId = parentFeatureId;
	}

	public String getShortDescription() {
		return _shortDesc;
	}

	public void setShortDescription(String shortDesc) {
		_shortDesc = shortDesc;
	}

	public String getLongDescription() {
		return _longDesc;
	}

	public void setLongDescription(String longDesc) {
		_longDesc = longDesc;
	}

	/**
	 * A second bonus under the same key replaces the first.
	 */
	public void addBonus(String key, int bonus) {
		// The map is made lazily, and it is null again after deserialization because it is
		// transient, so every use checks for null.
		if (_bonus == null)
			_bonus = new LinkedHashMap<String, Integer>();
		_bonus.put(key, bonus);
	}

	public void clearBonus() {
		if (_bonus != null)
			_bonus.clear();
	}

	/**
	 * Ranks and misc with what features add to them, the key ability's modifier, the armor check
	 * penalty and the declared bonuses.
	 */
	public int getCurrentBonus(CreatureTemplate creature) {
		// Example: 4 ranks, +1 from features, misc 2, declared bonuses of 2 and 1, ability
		// modifier +3 and penalty -2 give 4+1+2+0+3+3-2 = 11.
		int bonus = _ranks + _rankMod + _misc + _miscMod;
		if (_bonus != null)
			for (Integer value : _bonus.values())
				bonus += value;
		// Without a creature, only the skill's own numbers and the declared bonuses count.
		if (creature != null) {
			bonus += creature.accessAbilityScoreMod(getAbility());
			// The penalty is looked up by the skill's key ability, the same value used for the
			// ability modifier.
			bonus += creature.getSkillPenalty().resolvePenalty(getAbility());
		}
		return bonus;
	}

	public int getCurrentBonus(AbstractCreatureInPlay creature) {
		// A null creature in play reaches the template overload as null, so only the skill's own
		// numbers count.
		return getCurrentBonus(creature == null ? null : creature.getTemplate());
	}
}
