/*
 * Maps a creature's list of special abilities to a JSON array and merges an incoming array back
 * into it through ListMerger, which calls mapArrayElementToObject for each element. toJSON lets
 * Jackson serialize each SpecialAbility and adds its "hash". Building an ability from JSON reads
 * its plain fields by hand and reads its effect through mapEffect and mapEffectModifiers. Those
 * two parse the nested modifier objects with the same shared ObjectMapper, whose settings the
 * constructor and toJSON change.
 */
package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.effect.EffectDeltaHP;
import com.calsatro.d20.common.game.effect.EffectModifierAC;
import com.calsatro.d20.common.game.effect.EffectModifierAbilityScores;
import com.calsatro.d20.common.game.effect.EffectModifierAttack;
import com.calsatro.d20.common.game.effect.EffectModifierHitPoints;
import com.calsatro.d20.common.game.effect.EffectModifierSaves;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectModifiersSkills;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.ListMerger;
import com.calsatro.d20.common.rest.mapping.mappers.api.ListMapper;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

import java.io.IOException;
import java.util.ArrayList;

public class SpecialAbilityMapper implements Mapper, ListMapper {

    /**
     * Used both for serialization and for parsing effect modifiers, so a setting changed on it
     * applies to both.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    public SpecialAbilityMapper() {
        // Null properties are left out of toJSON output instead of being written as null.
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Properties toJSON writes that have no setter, such as "fullDescritpion", are skipped.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    public String getPropertyName() {
        return null;
    }

    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        ArrayNode abilitiesNode = objectMapper.createArrayNode();
        ArrayList<SpecialAbility> abilities = creatureTemplate.getSpecialAbilities().getAbilities();
        // Lets objects with no serializable properties become {} instead of failing. The setting
        // stays on the shared mapper after the call.
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        for (SpecialAbility ability : abilities) {
            ObjectNode abilityNode = (ObjectNode) objectMapper.valueToTree(ability);
            abilityNode.put("hash", ability.hashCode());
            abilitiesNode.add(abilityNode);
        }
        return abilitiesNode;
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {

        // Anything other than an array is rejected below, before the template is touched.
        if (data instanceof ArrayNode) {
            ArrayList<SpecialAbility> oldSpecialAbilities = template.getSpecialAbilities().getAbilities();
            ArrayList<SpecialAbility> result = (ArrayList<SpecialAbility>) ListMerger.mergeList(oldSpecialAbilities, (ArrayNode) data, this);
            template.getSpecialAbilities().setAbilities(result);
        } else {
            throw new IncorrectJSONException("Unexpected node type! " + data.getNodeType().toString());
        }

    }

    @Override
    public Object mapArrayElementToObject(JsonNode node) throws IncorrectJSONException {
        SpecialAbility ability = new SpecialAbility();

        // These five properties have no fallback: a missing one makes get return null and the call
        // throws. shortValue gives 0 for non-numeric nodes, so a textual "3" reads as 0.
        ability.setName(node.get("name").asText());
        ability.setUseMode(node.get("useMode").shortValue());
        ability.setUsesRemain(node.get("usesRemain").shortValue());
        ability.setUsesTotal(node.get("usesTotal").shortValue());
        ability.setTargetMode(node.get("targetMode").shortValue());
        // The effect is read from JSON; when it is absent, null or carries no modifiers (an empty
        // effect is written so) an empty one is set instead.
        JsonNode effectNode = node.get("effect");
        ability.setEffect(effectNode != null && effectNode.hasNonNull("effectModifiers") ? mapEffect(effectNode) : new SpellEffectTemplate());

        return ability;
    }

    /**
     * Builds the effect from name, duration, saveDC, saveType, saveResult and effectModifiers, all
     * of them required. saveType is read as text and then parsed, so 3 and "3" both give 3, while
     * a value outside -128..127 throws NumberFormatException. spellResistanceRoll is also
     * required, and "_durationMode" is optional.
     */
    private SpellEffectTemplate mapEffect(JsonNode node) throws IncorrectJSONException {
        SpellEffectTemplate template = new SpellEffectTemplate(
                node.get("name").asText(),
                node.get("duration").asInt(),
                node.get("saveDC").asInt(),
                Byte.parseByte(node.get("saveType").asText()),
                node.get("saveResult").asText(),
                mapEffectModifiers(node.get("effectModifiers"))
        );

        template.setSpellResistanceRoll(node.get("spellResistanceRoll").shortValue());
        if (node.hasNonNull("_durationMode"))
            template.setDurationMode(node.get("_durationMode").asText());

        return template;
    }

    /**
     * Reads description and notes as text, so a JSON null becomes the string "null". It then
     * parses each nested modifier group by turning its node back into JSON text and reading that
     * into the matching class.
     */
    private EffectModifiers mapEffectModifiers(JsonNode node) throws IncorrectJSONException {

        EffectModifiers effectmodifiers = new EffectModifiers();

        effectmodifiers.setDescription(node.get("description").asText());
        effectmodifiers.setNotes(node.get("notes").asText());

        try {
            // deltaHP is optional and stays unset when it is absent or null. The six groups below
            // are required.
            if ( node.get("deltaHP") != null && !node.get("deltaHP").isNull()){
                effectmodifiers.setDeltaHP(objectMapper.readValue(node.get("deltaHP").toString(), EffectDeltaHP[].class));
            }

            effectmodifiers.setAbilityScoresModifiers(objectMapper.readValue(node.get("abilityScoresModifiers").toString(), EffectModifierAbilityScores.class));
            effectmodifiers.setSavingThrowModifiers(objectMapper.readValue(node.get("savingThrowModifiers").toString(), EffectModifierSaves.class));
            effectmodifiers.setAttackModifiers(objectMapper.readValue(node.get("attackModifiers").toString(), EffectModifierAttack.class));
            effectmodifiers.setACModifiers(objectMapper.readValue(node.get("acmodifiers").toString(), EffectModifierAC.class));
            effectmodifiers.setHPModifiers(objectMapper.readValue(node.get("hpmodifiers").toString(), EffectModifierHitPoints.class));
            effectmodifiers.setSkillModifiers(objectMapper.readValue(node.get("skillModifiers").toString(), EffectModifiersSkills.class));

        } catch (IOException e) {
            // Malformed modifier JSON surfaces as IncorrectJSONException. Unknown properties
            // inside it are ignored because of the constructor setting.
            throw new IncorrectJSONException("Incorrect effect modifiers in special ability");
        }

        JsonNode abilityScoresModifiers = node.get("abilityScoresModifiers");

        return effectmodifiers;
    }
}
