/*
 * Text editor view whose text is the effect's description: accessText reads it from the model and
 * conformTo writes text back.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.game.effect.EffectModifiers;

public class CreateEffectView_Description extends CreateEffectView_Text {

	public String formatName() {
		return "Desc";
	}

	protected void conformTo(EffectModifiers model, String text) {
		model.setDescription(text);
	}

	protected String accessText(EffectModifiers model) {
		return model.getDescription();
	}

}
