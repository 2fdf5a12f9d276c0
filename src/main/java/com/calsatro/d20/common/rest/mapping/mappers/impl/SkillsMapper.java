/*
 * Maps a creature template's skill array to a JSON array and merges an incoming array back into
 * it. toJSON serializes each GenericSkill with Jackson and adds its computed "bonus" and its
 * "hash". updateObjectWithJSON hands the old array and the incoming nodes to ListMerger, which
 * calls back mapArrayElementToObject to build skills from elements, and stores the merged result
 * in the template.
 */
package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.ListMerger;
import com.calsatro.d20.common.rest.mapping.mappers.api.ListMapper;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

import java.util.Arrays;

public class SkillsMapper implements Mapper, ListMapper {

    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getPropertyName() {
        return null;
    }

    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        ArrayNode skillsNode = objectMapper.createArrayNode();
        GenericSkill[] skills = creatureTemplate.getSkills().getSkills();
        if ( skills != null ) {
            for (GenericSkill skill : skills) {
                ObjectNode skillNode = (ObjectNode) objectMapper.valueToTree(skill);
                // The bonus depends on the creature, so it is computed here and added next to the
                // bean's own serialized properties.
                skillNode.put("bonus", skill.getCurrentBonus(creatureTemplate));
                skillNode.put("hash", skill.hashCode());
                skillsNode.add(skillNode);
            }
            return skillsNode;
        } else {
            // With no skills, an empty array is returned.
            return skillsNode;
        }
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {
        if ( data instanceof ArrayNode ){
            GenericSkill[] oldSkills = template.getSkills().getSkills();
            if ( oldSkills == null ) {
                // A template without skills merges as if it had an empty array.
                oldSkills = new GenericSkill[0];
            }
            Object[] mergeResult = ListMerger.mergeArray(oldSkills, (ArrayNode) data, this);
            // mergeArray returns Object[]. Copying into a GenericSkill[] gives setSkills an array
            // of the right type, and the copy throws ArrayStoreException if an element is not a
            // GenericSkill.
            GenericSkill[] result = Arrays.copyOf(mergeResult, mergeResult.length, GenericSkill[].class);
            template.getSkills().setSkills(result);
        } else {
            throw new IncorrectJSONException("Unexpected node type! " + data.getNodeType().toString());
        }
    }

    @Override
    public Object mapArrayElementToObject(JsonNode node) throws IncorrectJSONException {
        // All five of name, group, ability, misc and ranks are required. A missing one makes get
        // return null, and the resulting NullPointerException is reported as
        // IncorrectJSONException.
        try {
            String name = node.get("name").asText();
            String group = node.get("group").asText();
            // The narrowing casts keep only the low bits, so an ability of 300 becomes 44.
            byte ability = (byte) node.get("ability").asInt();
            short misc = (short) node.get("misc").asInt();
            short ranks = (short) node.get("ranks").asInt();
            GenericSkill skill = new GenericSkill(name, ability, group);
            skill.setMisc(misc);
            skill.setRanks(ranks);
            return skill;
        } catch (NullPointerException e) {
            throw new IncorrectJSONException("Expected property not exist!");
        }
    }
}
