/*
 * Shows and merges a creature's experience points as labeled text.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableXP extends MergeableLabeledValue<String> {
	@Override
	protected String peekLabelText() {
		return "XP";
	}

	@Override
    String peekData(CreatureTemplate template) {
		String xp = template.getExperiencePoints();
		// A stored "0" reads as empty and so shows nothing, while pokeData writes the value back
		// as given.
		if("0".equals(xp))
			return "";
		return xp;
	}

	@Override
    void pokeData(CreatureTemplate template, String data) {
		template.setExperiencePoints(data);
	}
}
