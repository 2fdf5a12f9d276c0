/*
 * Links a template's GM notes to the MergeableTextArea base: peekData reads them with getGMNotes,
 * and pokeData stores the given text with setGMNotes.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

/**
 * Shows and copies the game master's notes as a text area titled "GM Notes".
 */
final
class MergeableGMNotes
extends MergeableTextArea {
	@Override
	String peekData(CreatureTemplate template) {
		return template.getGMNotes();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setGMNotes(data);
	}

	@Override
	public String peekTitle() {
		return "GM Notes";
	}

}
