/*
 * Shows a template's top or bottom creature label as a labeled value. Each nested class picks
 * which template field is read and written, and both share formatData to render the label as text.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;

abstract class MergeableCreatureLabel extends MergeableLabeledValue<CreatureLabel> {

	static final class TopLabel extends MergeableCreatureLabel {

		@Override
		CreatureLabel peekData(CreatureTemplate template) {
			return template.getTopLabel();
		}

		@Override
		void pokeData(CreatureTemplate template, CreatureLabel data) {
			template.setTopLabel(data);
		}

		@Override
		protected String peekLabelText() {
			return "Top Label";
		}

	}

	static final class BottomLabel extends MergeableCreatureLabel {

		@Override
		CreatureLabel peekData(CreatureTemplate template) {
			return template.getBottomLabel();
		}

	    @Override
		void pokeData(CreatureTemplate template, CreatureLabel data) {
	    	template.setBottomLabel(data);
		}

	    @Override
		protected String peekLabelText() {
			return "Bottom Label";
		}

	}

	@Override
	protected String formatData(CreatureLabel data) {
		// Off gives empty text and Custom gives the custom text. Any other mode gives its name in
		// brackets, so a mode whose toString is Name shows "[Name]".
		CreatureLabel.Mode mode = data.getMode();
		if (mode == CreatureLabel.Mode.Off)
			return "";

		return mode == CreatureLabel.Mode.Custom ? data.getCustom() : ("[" + mode.toString() + ']');
	}

}
