/*
 * Shows a template's skill penalty as a labeled value and writes it back unchanged.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.SkillPenalty;

final
class MergeableSkillPenalty
extends MergeableLabeledValue<SkillPenalty>
{
	/**
	 * Set once peekData meets a template whose penalty reports hasPenalty. It is never cleared, so
	 * it stays set for later templates read by the same entry.
	 */
	private boolean relevant;

	public MergeableSkillPenalty() {
		this.relevant = false;
	}

	@Override
	protected String peekLabelText() {
		return "Penalty";
	}

	@Override
	SkillPenalty peekData(CreatureTemplate template) {
		if (template.getSkillPenalty().hasPenalty())
			this.relevant = true;
		return template.getSkillPenalty();
	}

	@Override
	void pokeData(CreatureTemplate template, SkillPenalty data) {
		template.setSkillPenalty(data);
	}

	@Override
	public boolean isRevelant() {
		return this.relevant ? peekLabel().getText().equals("No Skill penalty") : this.relevant;
	}

}
