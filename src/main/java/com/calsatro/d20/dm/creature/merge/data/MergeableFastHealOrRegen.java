/*
 * Merges the fast healing amount and the regeneration flag as one value, so choosing a side always
 * moves both together.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

import javax.swing.JLabel;

/**
 * Fast healing amount together with whether it is regeneration; the caption names which one.
 */
final class MergeableFastHealOrRegen extends MergeableLabeledValue<FastHealOrRegenBundle> {

	private static final String FAST_HEAL = "Fast Healing";
	private static final String REGEN = "Regeneration";

	@Override
	protected String peekLabelText() {
		return FAST_HEAL;
	}

	@Override
	FastHealOrRegenBundle peekData(CreatureTemplate template) {
		return new FastHealOrRegenBundle(template.getFastHeal(), template.isRegenerates());
	}

	@Override
	void pokeData(CreatureTemplate template, FastHealOrRegenBundle data) {
		template.setFastHeal(data._fastHeal);
		template.setRegenerates(data._regen);
	}

	@Override
	protected void updateContentMore(JLabel label, FastHealOrRegenBundle data) {
		// The caption starts as Fast Healing and switches to Regeneration whenever the data shown
		// has the flag set.
		pokeLeftLabel(data._regen ? REGEN : FAST_HEAL);
	}

}
