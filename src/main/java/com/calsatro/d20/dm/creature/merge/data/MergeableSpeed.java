/*
 * Shows and merges a creature's speed as one labeled value in the app's units, reading and writing
 * only the legacy speed from the creature's speeds.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableSpeed extends MergeableLabeledValue<Integer> {
	@Override
	protected String formatData(Integer data) {
        return peekApp().formatUnits(data.intValue());
	}

	@Override
	protected String peekLabelText() {
		return "Speed";
	}

	@Override
    Integer peekData(CreatureTemplate template) {
		return Integer.valueOf(template.accessSpeeds().accessLegacySpeed());
	}

	@Override
    void pokeData(CreatureTemplate template, Integer data) {
		template.accessSpeeds().assignLegacySpeed(data);
	}
}
