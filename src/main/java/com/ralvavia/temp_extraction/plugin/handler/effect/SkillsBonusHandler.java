/*
 * Turns per-round skill bonus deltas into rank and misc modifiers on a creature's skills.
 * calculate and calculateReapply feed each effect into the inherited impactEffectAndModifyDelta,
 * differing only in the reapply flag; processDeltaForEffect merges a value into a nested group →
 * target → modify-type map. apply and cancel read the creature template's per-round delta map for
 * the two skill groups. apply sums each target's values and writes them onto matching skills,
 * spawning missing skills tagged with the behavior id. cancel zeroes those modifiers and removes
 * the skills spawned under the same id.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect;

import com.ralvavia.temp_extraction.plugin.FeatureCalculationUtils;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.handler.effect.api.FeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.BasicFeatureEffectHandler;
import com.ralvavia.temp_extraction.plugin.handler.effect.model.CreaturesFeatureImpactData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;

import java.util.HashMap;
import java.util.Map;

public class SkillsBonusHandler  extends BasicFeatureEffectHandler {
	/**
	 * Modify-group name that setBonus routes to a skill's rank modifier; it is also a key of the
	 * per-round delta map.
	 */
	public static final String SKILL_RANK = "Skill Rank";
	/**
	 * Modify-group name that setBonus routes to a skill's misc modifier.
	 */
	public static final String SKILL_MISC = "Skill Misc";

	@Override
	public void init(AbstractApp app) {
		super.init(app);

		// Registers "ALL" for game system, feature type and modify target, while the modify groups
		// are narrowed to the two skill groups below.
		compatibleGameSystems.add("ALL");
		compatibleFeatureTypes.add("ALL");
		compatibleModifyTargets.add("ALL");

		compatibleModifyGroups.add(SKILL_RANK);
		compatibleModifyGroups.add(SKILL_MISC);

		key = "SKILLS_HANDLER";
		handlerType = FeatureEffectHandler.HandlerType.EFFECT;
	}

	@Override
	public void beforeEffectCalculation(FeatureEffectInProgress inProgress) {
		rollDiceForCompatibleEffects(inProgress);
	}

	@Override
	public void cancel(CreaturesFeatureImpactData impactData,
					   AbstractCreatureInPlay target,
					   FeatureBehaviorInProgress inProgress,
					   FeatureEffect currentEffectToHandle,
					   FeatureEffectTrigger currentTrigger) {
		// Reads the template's per-round deltas, not impactData; a group absent from this map
		// comes back null, and cancelGroup skips it.
		Map<String, Map<String, Map<String, Integer>>> group = target.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound();

		Map<String, Map<String, Integer>> groupRank = group.get(SKILL_RANK);
		// The behavior id lets cancelGroup remove only skills that apply spawned for this same
		// behavior.
		cancelGroup(SKILL_RANK, groupRank, target, inProgress.getId());

		Map<String, Map<String, Integer>> groupMisc = group.get(SKILL_MISC);
		cancelGroup(SKILL_MISC, groupMisc, target, inProgress.getId());
	}

	@Override
	public void apply(CreaturesFeatureImpactData impactData,
					  AbstractCreatureInPlay creatureInPlay,
					  FeatureBehaviorInProgress inProgress) {
		//apply feature skill bonus
		if (!isCorrectEffect(inProgress, SKILL_RANK) &&
			!isCorrectEffect(inProgress, SKILL_MISC)) {
			// Returns without touching skills when no effect of this behavior belongs to either
			// skill group.
			return;
		}

		Map<String, Map<String, Map<String, Integer>>> group = creatureInPlay.getTemplate().getCreatureTemplateModifiers().getEffectsImpactedDeltaPerRound();

		Map<String, Map<String, Integer>> groupRank = group.get(SKILL_RANK);
		Map<String, Map<String, Integer>> groupMisc = group.get(SKILL_MISC);

		// Rank and misc write different skill fields, so their order does not matter.
		applySkillGroup(SKILL_RANK, groupRank, creatureInPlay, inProgress.getId());
		applySkillGroup(SKILL_MISC, groupMisc, creatureInPlay, inProgress.getId());
	}


	@Override
	public void calculate(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay target, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		// Passes false as the reapply flag; calculateReapply differs only by passing true.
		impactEffectAndModifyDelta(impactData, target, currentEffectToHandle, false, currentTrigger);
	}

	@Override
	public void calculateReapply(CreaturesFeatureImpactData impactData, AbstractCreatureInPlay creatureInPlay, FeatureBehaviorInProgress inProgress, FeatureEffect currentEffectToHandle, FeatureEffectTrigger currentTrigger) {
		impactEffectAndModifyDelta(impactData, creatureInPlay, currentEffectToHandle, true, currentTrigger);
	}

	/**
	 * Example: with deltas empty and an effect of group "Skill Rank", target "Climb", type
	 * "Enhancement", curDmg 2, the map becomes {"Skill Rank":{"Climb":{"Enhancement":2}}} and 2 is
	 * returned. A later effect with the same three keys and 3 gets resolveEffect(type, 2, 3,
	 * forcedStacking), and that result is both stored and returned.
	 */
	@Override
	protected int processDeltaForEffect(FeatureEffect currentEffectToHandle, Map<String, Map<String, Map<String, Integer>>> deltas, int curDmg, boolean forcedStacking) {
				/*
		    * for instance, a feature with delta 14 slashing exists on creature
		    * we're processing a new effect that has a value of 12 slashing
		    * we check whether this same modification type exists on that target in the group, if so, we call resolveEffect
		    * */
		int oldDmg = 0;
		int delta = 0;
		String modTarget = currentEffectToHandle.getModifyTarget();
		String modGroup = currentEffectToHandle.getModifyGroup();
		//passes value into map for later checks; key is modifier target
		//(strength, Melee dmg, normal dmg, etc...)
		if (deltas.containsKey(modGroup)) {
			//if we've already handled this group, it already exists in the effect delta map.
			//check whether we've seen this specific modification target
			Map<String, Map<String, Integer>> group = deltas.get(modGroup);
			if (group.containsKey(currentEffectToHandle.getModifyTarget())) {
				//check whether we've seen this specific modification type
				if (group.get(modTarget).containsKey(currentEffectToHandle.getModifyType())) {
					//if we've seen this group, target, and modifier combo, resolve the effect, get the delta, and put it
					oldDmg = group.get(modTarget).get(currentEffectToHandle.getModifyType());
					// Only an existing group, target and type combination goes through
					// resolveEffect; every other path stores curDmg as is.
					delta = FeatureCalculationUtils.resolveEffect(currentEffectToHandle.getModifyType(), oldDmg, curDmg, forcedStacking);
				} else {
					//otherwise the delta is the damage coming in
					delta = curDmg;
				}

				//replace the delta in the map
				group.get(modTarget).put(currentEffectToHandle.getModifyType(), delta);

			} else {
				//if we haven't seen this target yet, but have seen the group, create the delta for this target
				//and put it in the group
				Map<String, Integer> item = new HashMap<>();
				// The target is new inside a known group, so its map starts with just this modify
				// type.
				item.put(currentEffectToHandle.getModifyType(), curDmg);

				group.put(modTarget, item);
				delta = curDmg;
			}
		} else {
			// The group is new, so all three map levels are built here around the single value.
			Map<String, Map<String, Integer>> group = new HashMap<>();
			Map<String, Integer> item = new HashMap<>();
			item.put(currentEffectToHandle.getModifyType(), curDmg);
			group.put(currentEffectToHandle.getModifyTarget(), item);
			delta = curDmg;
			deltas.put(currentEffectToHandle.getModifyGroup(), group);
		}
		return delta;
	}


	/**
	 * Checks every effect without stopping early and returns true if any has this modify group; an
	 * empty effect list gives false.
	 */
	private boolean isCorrectEffect(FeatureBehaviorInProgress inProgress, String key) {
		boolean valid = false;

		for (FeatureEffectInProgress effect : inProgress.getEffectInProgresses()) {
			if (effect.getEffect().getModifyGroup().equals(key)) valid = true;
		}

		return valid;
	}

	private void applySkillGroup(String groupName, Map<String, Map<String, Integer>> group, AbstractCreatureInPlay creatureInPlay, String id) {
		if (group != null) {
			for (String modTarget : group.keySet()) {
				// Sums all modify types under one target, e.g. {"Enhancement":2,"Luck":1} gives 3.
				int bonus = 0;
				for (Map.Entry<String, Integer> entry : group.get(modTarget).entrySet()) {
					bonus += entry.getValue().intValue();
				}

				// "all skills", matched case-insensitively, applies the same total to every skill
				// template the binder lists. setBonus assigns rather than adds, so when a skill is
				// also named on its own, whichever key the loop reaches last decides its value.
				if (modTarget.equalsIgnoreCase("all skills")) {
					for (GenericSkillTemplate skill : app.accessBinder_Skill().accessSkills()) {
						GenericSkill exist = creatureInPlay.getTemplate().getSkills().getSkill(skill.getName());
						if (exist != null) {
							setBonus(groupName, bonus, exist);
						} else {
							// Missing skills are spawned from the binder's template and tagged
							// with the behavior id, which cancelGroup later compares before
							// removing them.
							GenericSkill newSkill = app.accessBinder_Skill().accessSkill(skill.getName()).spawn();
							setBonus(groupName, bonus, newSkill);
							newSkill.setParentFeatureId(id);
							creatureInPlay.getTemplate().getSkills().addSkill(newSkill);
						}
					}
				} else if (app.accessBinder_Skill().hasSkill(modTarget)) {
					GenericSkill exist = creatureInPlay.getTemplate().getSkills().getSkill(modTarget);
					if (exist != null) {
						setBonus(groupName, bonus, exist);
					} else {
						GenericSkill newSkill = app.accessBinder_Skill().accessSkill(modTarget).spawn();
						setBonus(groupName, bonus, newSkill);
						newSkill.setParentFeatureId(id);
						creatureInPlay.getTemplate().getSkills().addSkill(newSkill);
					}

				}
			}
		}
	}


	private void cancelGroup(String groupName, Map<String, Map<String, Integer>> group, AbstractCreatureInPlay target, String id) {
		if (group != null) {
			for (String modTarget : group.keySet()) {
				if (modTarget.equalsIgnoreCase("all skills")) {
					for (GenericSkillTemplate skill : app.accessBinder_Skill().accessSkills()) {
						if (app.accessBinder_Skill().hasSkill(skill.getName())) {
							GenericSkill exist = target.getTemplate().getSkills().getSkill(skill.getName());
							if (exist != null) {
								// The modifier is zeroed before the ownership check, so skills the
								// creature already had keep their entry with no bonus.
								setBonus(groupName, 0, exist);
								if (exist.getParentFeatureId() != null) {
									if (exist.getParentFeatureId().equals(id)) {
										// Only a skill whose parent id equals this behavior's id
										// is removed, as apply tags the ones it spawns.
										target.getTemplate().getSkills().removeSkill(exist);
									}
								}
							}
						}
					}
				} else if (app.accessBinder_Skill().hasSkill(modTarget)) {
					GenericSkill exist = target.getTemplate().getSkills().getSkill(modTarget);
					if (exist != null) {

						setBonus(groupName, 0, exist);
						if (exist.getParentFeatureId() != null) {
							if (exist.getParentFeatureId().equals(id)) {
								target.getTemplate().getSkills().removeSkill(exist);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Group names other than the two skill groups set nothing but are still logged.
	 */
	private void setBonus(String re, int bonus, GenericSkill exist) {

		if (re.equals(SKILL_RANK)) {
			exist.setRankMod(bonus);
		} else if (re.equals(SKILL_MISC)) {
			exist.setMiscMod(bonus);
		}

		// Logging happens only when this preference is on; it uses the warn level despite the
		// "[info]" prefix.
		if (app.accessPreferences().accessBoolean("enableVerboseDispatchLogging"))
			lg.warn("[info] Settings " + re + " bonus for skill " + exist.getName() + " to " + bonus);

	}


}
