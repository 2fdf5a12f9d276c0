/*
 * Maps a template's initiative override to labeled text and back: a stored -127 shows as empty
 * text, and empty text stores -127.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

final class MergeableInitOverride extends MergeableLabeledValue<String> {

	private static final Logger lg = LoggingManager.getLogger(MergeableInitOverride.class);

	@Override
	protected String peekLabelText() {
		return "Init Override";
	}

	@Override
	String peekData(CreatureTemplate template) {
		short initOverride = template.getInitOverride();
		return initOverride != -127 ? Integer.toString(initOverride) : "";
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		// Text that is not a valid short, such as "abc" or "40000", logs a warning and also stores
		// -127, the same as empty text.
		if (data.isEmpty()) {
			template.setInitOverride((short) -127);
		} else {
			try {
				template.setInitOverride(Short.parseShort(data));
			} catch (Exception e) {
				lg.warn("Failed to parse: " + data);
				template.setInitOverride((short) -127);
			}
		}
	}

}
