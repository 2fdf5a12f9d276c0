/*
 * Template change that applies a new name. acquireData and formatConfirmation both return null, so
 * formatConfirmation(template) also yields null.
 */
package com.calsatro.d20.common.creature.change;

import com.calsatro.d20.common.creature.CreatureTemplate;

public class ChangeOfName extends CreatureTemplateChange<String> {

	private static final long serialVersionUID = -899545522023291244L;

	public ChangeOfName(long targetUIN, String data) {
		super(targetUIN, data);
	}

	@Override
	public String acquireData(CreatureTemplate template) {
		return null;
	}

	@Override
	protected void apply(String data, CreatureTemplate template) {
		template.setName(data);
	}

	@Override
	protected String formatConfirmation(String data) {
		return null;
	}

}
