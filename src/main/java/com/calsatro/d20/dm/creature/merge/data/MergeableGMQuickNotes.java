/*
 * Links a template's GM quick notes to the MergeableText base through the peekData and pokeData
 * hooks, which read them with getGMQuickNotes and store text with setGMQuickNotes; unlike the GM
 * notes, it extends MergeableText, not MergeableTextArea.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

/**
 * Shows and copies the game master's quick notes under the title "GM Annotation".
 */
final
class MergeableGMQuickNotes
extends MergeableText {
	@Override
	String peekData(CreatureTemplate template) {
		return template.getGMQuickNotes();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setGMQuickNotes(data);
	}

	@Override
	public String peekTitle() {
		return "GM Annotation";
	}

	/**
	 * This section is drawn without a divider, like the player's annotation.
	 */
	@Override
	public boolean wantsDivider() {
		return false;
	}

}
