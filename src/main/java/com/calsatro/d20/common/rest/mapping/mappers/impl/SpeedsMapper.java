package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calsatro.d20.common.creature.CreatureSpeeds;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

import java.io.IOException;

/**
 * Maps the creature's speeds as a single bean, with no merging.
 */
public class SpeedsMapper implements Mapper {

    @Override
    public String getPropertyName() {
        return null;
    }

    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        return new ObjectMapper().valueToTree(creatureTemplate.getSpeeds());
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {
        try {
            // The whole CreatureSpeeds is replaced, also from the JSON text the creature's JSON
            // carries it as. If parsing fails, the stack trace is printed, an IncorrectJSONException
            // is thrown and the old speeds stay.
            template.setSpeeds(new ObjectMapper().readValue(data.isTextual() ? data.asText() : data.toString(), CreatureSpeeds.class));
        } catch (IOException e) {
            e.printStackTrace();
            throw new IncorrectJSONException(e.getMessage());
        }
    }
}
