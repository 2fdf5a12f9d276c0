/*
 * Edits a template's optional base attack bonus override as text, with empty text meaning no
 * override. Only Overwrite and Ignore apply, since supportedOps is inherited.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.CreatureTemplate;

import org.apache.logging.log4j.Logger;

public class MergeableBABOverride extends MergeableLabeledValue<String> {
	private static final Logger lg = LoggingManager.getLogger(MergeableBABOverride.class);

	@Override
	protected String peekLabelText() {
		return "BAB Override";
	}

	@Override
	String peekData(CreatureTemplate template) {
		Integer overrideBAB = template.getOverrideBAB();
		return null != overrideBAB ? overrideBAB.toString() : "";
	}

	@Override
	void pokeData(CreatureTemplate template, String data) {
		// Empty text clears the override. Text that Integer.valueOf rejects, such as "12a", is
		// logged and also clears it, so peekData then gives "".
		if (data.isEmpty()) {
			template.setOverrideBAB(null);
		} else {
			try {
				template.setOverrideBAB(Integer.valueOf(data));
			} catch (Exception e) {
				lg.warn("Failed to parse: " + data);
				template.setOverrideBAB(null);
			}
		}
	}

}
