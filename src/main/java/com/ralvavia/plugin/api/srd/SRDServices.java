package com.ralvavia.plugin.api.srd;

import com.ralvavia.plugin.api.PluginServices;
import com.calsatro.d20.common.RulesCategory;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.util.List;

public interface SRDServices extends PluginServices{

	/**
	 * @return True if the user (DM) is allowed to manually add creatures.
	 */
	boolean allowAddCreature();

	void addCreatures( List<CreatureTemplate> templates );
	
	/**
	 * Returns the entries of one rules category for display in the SRD tables.
	 */
	List<SRDRulesEntry> peekRulesEntries(RulesCategory category);
}
