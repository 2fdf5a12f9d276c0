/*
 * Two-way mapper contract: toJSON renders a template part, and updateObjectWithJSON writes request
 * JSON back into the given template.
 */
package com.calsatro.d20.common.rest.mapping.mappers.api;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Maps one part of a creature template to JSON and back.
 */
public interface Mapper {

	/**
	 * The JSON property this mapper serves, or null when it is registered under a bean property.
	 */
	String getPropertyName();

	JsonNode toJSON(CreatureTemplate creatureTemplate);

	/**
	 * Changes the template it is given in place; malformed data throws IncorrectJSONException.
	 */
	void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException;
}
