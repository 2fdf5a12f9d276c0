/*
 * Shows a template's name as a labeled value whose label font is enlarged through D20LF.F.increase
 * with a factor of 1.5, and writes the name back unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;

import javax.swing.JLabel;

final
class MergeableName
extends MergeableLabeledValue<String>
{
	@Override
	protected JLabel buildLabel() {
		return D20LF.F.increase(super.buildLabel(), 1.5f);
	}

	@Override
	String peekData(CreatureTemplate template) {
		return template.getName();
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		template.setName(data);
	}

	@Override
	protected String peekLabelText() {
		return "Name";
	}

}
