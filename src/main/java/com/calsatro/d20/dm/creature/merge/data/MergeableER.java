/*
 * Merges a creature's elemental resistance as one value labeled "ER", reading and writing the
 * template's resistance object. The formatted text is what the row displays.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.CreatureTemplate;

final class MergeableER extends MergeableLabeledValue<CreatureElementalResistance> {

	@Override
	protected String formatData(CreatureElementalResistance data) {
		// No elemental resistance shows as empty text, like an absent damage reduction.
		String formatted = data.formatER();
		// The constant is compared first, so a null formatted text does not throw and is passed on
		// as it is.
		return CreatureElementalResistance.NO_ER.equals(formatted) ? "" : formatted;
	}

	@Override
	protected String peekLabelText() {
		return "ER";
	}

	@Override
	CreatureElementalResistance peekData(CreatureTemplate template) {
		return template.getER();
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureElementalResistance data) {
		template.setER(data);
	}

}
