/*
 * Converts a creature template's saving-throw modifiers to and from a JSON object keyed by save
 * name, under the property "savesMod". The names come from the Rules singleton through the string
 * "Rules.Save.NAMES". toJSON treats each name's array position as its save ID, while updates
 * resolve the ID from the key through "Rules.Save.getID".
 */
package com.calsatro.d20.common.rest.mapping.mappers.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;

import java.util.Iterator;
import java.util.Map;

public class SavesModMapper implements Mapper {

    private ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public String getPropertyName() {
        return "savesMod";
    }

    @Override
    public JsonNode toJSON(CreatureTemplate creatureTemplate) {
        final String[] NAMES;
        String[] nameArray = new String[0];
        try {
            // If the lookup fails, the trace is printed and the empty array stays, so toJSON
            // returns an empty object {}.
            nameArray = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NAMES = nameArray;
        ObjectNode savesNode = objectMapper.createObjectNode();
        for (int i = 0; i < NAMES.length; i++) {
            // Position doubles as the save ID: the name at index 1 is written with the value of
            // getSaveMod(1).
            savesNode.put(NAMES[i], (short) creatureTemplate.getSaveMod((byte) i));
        }
        return savesNode;
    }

    @Override
    public void updateObjectWithJSON(CreatureTemplate template, JsonNode data) throws IncorrectJSONException {
        Iterator<Map.Entry<String, JsonNode>> iterator = data.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> thisEntry = iterator.next();
            JsonNode value = thisEntry.getValue();
            String key = thisEntry.getKey();
            try {
                // Each entry is applied on its own. A value outside -128..127, such as "200", or a
                // failing ID lookup is printed and skipped, and later entries still apply.
                template.setSaveMod((Byte) Rules.getInstance().invokeMethod("Rules.Save.getID", key), Byte.parseByte(value.asText()), true);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
