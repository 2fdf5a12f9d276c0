/*
 * Shows a template's module name as a labeled text value and writes it back unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;

final
class MergeableModuleName
extends MergeableLabeledValue<String>
{
	@Override
	String peekData(CreatureTemplate template) {
		return template.getModuleName();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setModuleName(data);
	}

	@Override
	protected String peekLabelText() {
		return "Module";
	}
}
