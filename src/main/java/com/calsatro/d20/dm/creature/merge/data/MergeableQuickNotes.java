/*
 * Exposes a template's quick notes as a single text entry titled "Annotation", which asks for no
 * divider, read and written back unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final
class MergeableQuickNotes
extends MergeableText {
	@Override
	String peekData(CreatureTemplate template) {
		return template.getQuickNotes();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setQuickNotes(data);
	}

	@Override
	public String peekTitle() {
		return "Annotation";
	}

	@Override
	public boolean wantsDivider() {
		return false;
	}

}
