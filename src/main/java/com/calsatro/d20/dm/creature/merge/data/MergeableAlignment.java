/*
 * Merges a creature's alignment as a plain string under the label "Alignment", read from and
 * written to the template directly.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableAlignment extends MergeableLabeledValue<String> {

	@Override
	String peekData(CreatureTemplate template) {
		return template.getAlignment();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setAlignment(data);
	}

	@Override
	protected String peekLabelText() {
		return "Alignment";
	}
}
