/*
 * Contract for list-property mappers; implementations throw IncorrectJSONException when an array
 * element can't be converted.
 */
package com.calsatro.d20.common.rest.mapping.mappers.api;

import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A mapper for a list property, building one list element from one JSON array element.
 */
public interface ListMapper {

	Object mapArrayElementToObject(JsonNode node) throws IncorrectJSONException;
}
