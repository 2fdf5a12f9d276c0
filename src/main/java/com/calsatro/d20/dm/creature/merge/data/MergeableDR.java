/*
 * Shows and copies a template's damage reduction as a labeled value, using its formatDR text. Only
 * Overwrite and Ignore apply, since supportedOps is inherited.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableDR extends MergeableLabeledValue<CreatureDamageReduction> {

	@Override
	protected String formatData(CreatureDamageReduction data) {
		// A template with no damage reduction shows empty text.
		if (null == data)
			return "";

		return data.formatDR();
	}

	@Override
	protected String peekLabelText() {
		return "DR";
	}

	@Override
	CreatureDamageReduction peekData(CreatureTemplate template) {
		return template.getDR();
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureDamageReduction data) {
		template.setDR(data);
	}

}
