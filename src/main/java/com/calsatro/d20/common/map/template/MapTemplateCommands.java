/*
 * Commands an app carries out to add and remove map templates; TemplateMode_Abstract.commit places
 * a template through createTemplate with the instrument's silent flag.
 */
package com.calsatro.d20.common.map.template;

/**
 * What an app does when a template is placed on or taken off the current map. The game master
 * changes the map directly; a player's app asks the game master.
 */
public interface MapTemplateCommands {

	/**
	 * A silent placement skips any announcement.
	 */
	void createTemplate(MapTemplate template, boolean silent);

	void createTemplate(MapTemplate template);

	void deleteTemplate(MapTemplate template);

	/**
	 * Removes a template by the id string that MapTemplate keeps.
	 */
	void deleteTemplate(String id, boolean silent);

	void deleteTemplate(String id);

	/**
	 * Whether this user may pick up or change the template.
	 */
	boolean isActionable(MapTemplate template);
}
