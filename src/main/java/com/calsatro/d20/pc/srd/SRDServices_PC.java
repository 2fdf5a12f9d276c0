/*
 * Player-side SRD services that refuse new creatures. allowAddCreature always reports false, and
 * addCreatures throws UnsupportedOperationException for any list, including an empty one.
 */
package com.calsatro.d20.pc.srd;

import com.ralvavia.plugin.api.srd.SRDServices_Abstract;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.options.D20PreferencesModel_PC;

import java.util.List;

public class SRDServices_PC extends SRDServices_Abstract<D20PreferencesModel_PC, PC> {
	public SRDServices_PC(PC app) {
		super(app);
	}

	@Override
	public boolean allowAddCreature() {
		return false;
	}

	@Override
	public void addCreatures(List<CreatureTemplate> ctrs) {
		throw new UnsupportedOperationException("PC can't add Creatures");
	}


}
