/*
 * Maps the creature's traits, kept in the template's data under a TraitsDK key, to a JSON array
 * under the property "traits", and merges an incoming array back. Reading uses peekData and
 * writing uses pokeData. The merge goes through ListMerger, which calls mapArrayElementToObject to
 * turn each element into a Trait that carries only its name.
 */
package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.model.Trait;
import com.calsatro.d20.common.creature.model.TraitsDK;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.ListMerger;
import com.calsatro.d20.common.rest.mapping.mappers.api.ListMapper;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

import java.util.ArrayList;
import java.util.List;

public class TraitsMapper implements Mapper, ListMapper {

    private static final String PROPERTY_NAME = "traits";

    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getPropertyName() {
        return PROPERTY_NAME;
    }

    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        ArrayNode traitsNode = new ObjectMapper().createArrayNode();
        List<Trait> traits = creatureTemplate.peekData(new TraitsDK());
        // Each Trait is serialized by Jackson and given its "hash", as the other list mappers here
        // do.
        for (Trait trait : traits) {
            ObjectNode traitNode = (ObjectNode) objectMapper.valueToTree(trait);
            traitNode.put("hash", trait.hashCode());
            traitsNode.add(traitNode);
        }
        return traitsNode;
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {
        if ( data instanceof ArrayNode ){
            List<Trait> oldTraits = template.peekData(new TraitsDK());
            ArrayList<Trait> result = (ArrayList<Trait>) ListMerger.mergeList(oldTraits, (ArrayNode) data, this);
            // The merged list is written back under the same kind of key it was read with.
            template.pokeData(new TraitsDK(), result);
        } else {
            throw new IncorrectJSONException("Unexpected node type! " + data.getNodeType().toString());
        }
    }

    @Override
    public Object mapArrayElementToObject(JsonNode node) throws IncorrectJSONException {
        // Only object elements become traits; any other node type, such as a bare string, is
        // rejected.
        if ( node.getNodeType().equals(JsonNodeType.OBJECT) ){
            Trait trait = new Trait();
            try {
            // Only "name" is read and other properties in the element are ignored. A missing name
            // yields null instead of an exception.
            trait.setName(node.get("name").asText());

                return trait;
            } catch (NullPointerException e) {
                // No "name" property: this element is skipped.
                return null;
            }
        } else {
            throw new IncorrectJSONException("Unexpected node type " + node.getNodeType().toString());
        }
    }
}
