/*
 * Shows a template's hit dice as a labeled text value and copies that text between templates
 * unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableHitDice extends MergeableLabeledValue<String> {

	@Override
	protected String peekLabelText() {
		return "Hit Dice";
	}

	@Override
	String peekData(CreatureTemplate template) {
		return template.getHitDice();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setHitDice(data);
	}

}
