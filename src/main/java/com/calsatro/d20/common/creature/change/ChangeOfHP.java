/*
 * Template change that sets current and maximum hit points from an HPBundle and zeroes temporary
 * hit points. acquireData snapshots all three values. The confirmation text omits the temporary
 * value.
 */
package com.calsatro.d20.common.creature.change;

import com.calsatro.d20.common.creature.CreatureTemplate;

public class ChangeOfHP extends CreatureTemplateChange<HPBundle> {
	private static final long serialVersionUID = 3533475352664816896L;

	public ChangeOfHP(long targetUIN, HPBundle data) {
		super(targetUIN, data);
	}

	@Override
	protected void apply(HPBundle data, CreatureTemplate template) {
		// Current HP is set first, so it stays applied even when setting the maximum fails.
		template.setHP(data.peekHP());
		
		// Fall back to a maximum of 1 if the maximum cannot be applied
		try {
			template.setHPMax(data.peekMax());
		} catch(Exception e) {
			template.setHPMax((short)1);
		}
		
		// The bundle's temporary value is ignored, so every apply resets temporary HP to 0.
		template.setHPTemp((short)0);
	}

	@Override
	protected String formatConfirmation(HPBundle data) {
		return "HP = " + data.peekHP() + "; Max HP = " + data.peekMax();
	}

	@Override
	public HPBundle acquireData(CreatureTemplate template) {
		return new HPBundle(template.getHP(), template.getHPMax(), template.getHPTemp());
	}

}
