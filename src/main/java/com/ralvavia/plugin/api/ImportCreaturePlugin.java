/*
 * Creature import contract: files are chosen through the services using getPluginFileFilter, and
 * importCreatures turns them into templates, logging notes as it goes.
 */
package com.ralvavia.plugin.api;

import com.ralvavia.plugin.Plugin;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.common.creature.CreatureTemplate;

import java.util.List;

/**
 * A plugin that reads creatures from files of another format.
 */
public interface ImportCreaturePlugin extends Plugin<CreatureImportServices> {

	/**
	 * Gets the services to choose files and resolve names with; returns the created templates or
	 * throws when the import fails.
	 */
	List<CreatureTemplate> importCreatures(CreatureImportServices svc, ImportMessageLog log) throws ImportCreatureException;

	/**
	 * The files this plugin reads.
	 */
	FileFilterForExtension getPluginFileFilter();
}
