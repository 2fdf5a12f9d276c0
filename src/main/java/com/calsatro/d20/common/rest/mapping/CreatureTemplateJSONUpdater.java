/*
 * Applies a JSON object to an existing CreatureTemplate in place, one top-level key at a time. A
 * "data" object is split into its own keys, and each one goes to the mapper registered under that
 * key in dataMapMappers. Other keys go to a fieldsMappers entry when one exists. Otherwise, a key
 * listed among the D20Field-annotated properties has its node text passed to a setter. An array
 * with no field mapper raises IncorrectJSONException, and keys that match nothing are skipped.
 */
package com.calsatro.d20.common.rest.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.annotations.D20Field;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;
import com.calsatro.d20.common.rest.util.ReflectionUtil;

import java.util.Iterator;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CreatureTemplateJSONUpdater {

    @Resource
    private Map<String, Mapper> fieldsMappers;
    @Resource
    private Map<String, Mapper> dataMapMappers;

    public void update(CreatureTemplate template, JsonNode root) throws IncorrectJSONException {
        // The getter results are used here only for their key set, which decides which top-level
        // keys may reach a setter.
        Map<String, Object> annotatedFields = ReflectionUtil.findAndCallGettersForAnnotatedProperty(template, D20Field.class);
        Iterator<Map.Entry<String, JsonNode>> iterator = root.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> thisEntry = iterator.next();
            String key = thisEntry.getKey();
            Object value = thisEntry.getValue();
            // A "data" key holding a value that is not an object falls through to the later
            // branches.
            if (value instanceof ObjectNode && key.equals("data")) {
                callMapper(template, (ObjectNode) value);
            } else if (fieldsMappers.containsKey(key)) {
                fieldsMappers.get(key).updateObjectWithJSON(template, (JsonNode) value);
            } else if (value instanceof ArrayNode) {
                // This is checked only after fieldsMappers, so an array is still accepted when a
                // field mapper is registered for its key.
                throw new IncorrectJSONException("Unexpected node : " + key);
            } else if (annotatedFields.containsKey(key)) {
                // Keys without a matching setter are silently ignored
                if (ReflectionUtil.findAndCallSetters(template, key, ((JsonNode) value).asText())) {
                }
            }
        }
    }

    /**
     * Keys inside "data" are looked up only in dataMapMappers, never in fieldsMappers or setters.
     */
    private void callMapper(CreatureTemplate template, ObjectNode node) throws IncorrectJSONException {
        Iterator<Map.Entry<String, JsonNode>> iterator = node.fields();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonNode> thisEntry = iterator.next();
            String key = thisEntry.getKey();
            JsonNode value = thisEntry.getValue();
            Mapper mapper = dataMapMappers.get(key);
            mapper.updateObjectWithJSON(template, value);
        }
    }
}
