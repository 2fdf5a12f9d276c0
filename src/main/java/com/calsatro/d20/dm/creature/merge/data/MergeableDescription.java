/*
 * Binds the template's description to a text area row of the merge editor: peekData reads it, and
 * pokeData writes it into the result template.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

/**
 * Shows and copies the template's description as a text area titled "Description".
 */
final
class MergeableDescription
extends MergeableTextArea {
	@Override
	String peekData(CreatureTemplate template) {
		return template.getDescription();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setDescription(data);
	}

	@Override
	public String peekTitle() {
		return "Description";
	}

}
