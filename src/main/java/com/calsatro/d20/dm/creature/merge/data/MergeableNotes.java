/*
 * Exposes a template's notes as a text area entry titled "Notes", read from the template and
 * written back unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final
class MergeableNotes
extends MergeableTextArea {
	@Override
	String peekData(CreatureTemplate template) {
		return template.getNotes();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setNotes(data);
	}

	@Override
	public String peekTitle() {
		return "Notes";
	}

}
