package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

/**
 * Maps the skill penalty amount and the per-ability flags it applies to.
 */
public class SkillPenaltyMapper implements Mapper {

    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getPropertyName() {
        return "skill_penalty";
    }

    /**
     * Returns an object node holding "penalty" and, for each ability name,
     * whether the penalty applies to it as a string ("true" / "false").
     */
    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        ObjectNode skillPenalty = objectMapper.createObjectNode();
        skillPenalty.put("penalty", creatureTemplate.getSkillPenalty().getPenalty());

        // Empty defaults: if the Rules lookup fails, only "penalty" is written.
        byte[] IDS = new byte[0];
        String[] NAMES = new String[0];
        try {
            IDS = (byte[]) Rules.getInstance().getFieldValue("Rules.Ability.IDS");
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The loop runs over IDS, so NAMES and getAbils() must each hold at least IDS.length
        // entries.
        for (int i = 0; i < IDS.length; i++) {
            skillPenalty.put(NAMES[i], Boolean.toString(creatureTemplate.getSkillPenalty().getAbils()[i]));
        }

        return skillPenalty;
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {

        byte[] IDS = new byte[0];
        String[] NAMES = new String[0];
        try {
            IDS = (byte[]) Rules.getInstance().getFieldValue("Rules.Ability.IDS");
            NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "penalty" and every ability name are required; a missing one is reported as
        // IncorrectJSONException before anything is set. A non-numeric value reads as 0.
        int penalty;
        boolean[] newAbils = new boolean[IDS.length];
        try {
            penalty = data.get("penalty").asInt();
            for (int i = 0; i < IDS.length; i++) {
                // asBoolean reads both boolean true and the text "true" that toJSON writes, so
                // output can be fed back in.
                newAbils[i] = data.get(NAMES[i]).asBoolean();
            }
        } catch (NullPointerException e) {
            throw new IncorrectJSONException("Expected property not exist!");
        }
        template.getSkillPenalty().setPenalty(penalty);
        // The flag array is replaced as a whole, not merged.
        template.getSkillPenalty().setAbils(newAbils);
    }
}
