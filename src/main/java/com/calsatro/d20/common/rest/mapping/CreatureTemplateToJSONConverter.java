/*
 * Builds JSON from a creature's template. The getters of D20Field-annotated properties supply the
 * top-level entries, which are written by special-case serialization, by a fieldsMappers entry, or
 * as toString text. dataMapMappers results are nested under "data", and a link from ImageService
 * is added as "imageLink". The full form also writes a "lastupdate" timestamp from
 * CreatureChangesStorage. The partial form limits both top-level and data entries to the requested
 * names. An IllegalArgumentException raised while building is rethrown as IncorrectJSONException.
 */
package com.calsatro.d20.common.rest.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureSpeeds;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.rest.exceptions.CreatureImageExcaption;
import com.calsatro.d20.common.rest.exceptions.CreatureNotFoundException;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.annotations.D20Field;
import com.calsatro.d20.common.rest.mapping.mappers.api.Mapper;
import com.calsatro.d20.common.rest.service.ImageService;
import com.calsatro.d20.common.rest.util.CreatureChangesStorage;
import com.calsatro.d20.common.rest.util.ReflectionUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CreatureTemplateToJSONConverter {

    @Autowired
    private ImageService imageService;
    @Resource
    private Map<String, Mapper> fieldsMappers;
    @Resource
    private Map<String, Mapper> dataMapMappers;

    /**
     * This shared mapper only creates node trees; putSimpleFieldsToJSON makes its own mapper for
     * each string it serializes.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Looks up the creature through the Rules singleton and serializes its template in full, data
     * map and timestamp included.
     */
    public JsonNode toJSON(Long UIN) throws CreatureNotFoundException, CreatureImageExcaption, IncorrectJSONException {
        return toJSON(Rules.getInstance().getAbstractApp().accessCreature(UIN).getTemplate(), UIN);
    }

    /**
     * With requiredFields ["name", "x"], where "name" is an annotated property and "x" is a data
     * mapper key, the result holds name, data.x and imageLink, with no lastupdate.
     */
    public JsonNode toJSON(CreatureTemplate creatureTemplate, Long UIN, List<String> requiredFields) throws IncorrectJSONException, CreatureImageExcaption {
        try {
            ObjectNode root = objectMapper.createObjectNode();
            Map<String, Object> fromGetters = ReflectionUtil.findAndCallGettersForAnnotatedProperty(creatureTemplate, D20Field.class);

            fromGetters = filterSimpleFields(fromGetters, requiredFields);
            putSimpleFieldsToJSON(fromGetters, creatureTemplate, root);
            callRequiredMappresForDataMap(creatureTemplate, root, requiredFields);
            addImageLink(root, UIN);
            return root;
        } catch (IllegalArgumentException e) {
            throw new IncorrectJSONException("Problems when creature's mapping!");
        }
    }

    /**
     * Iterates the requested names rather than the getter map, so names the template lacks are
     * dropped, a repeated name overwrites the same entry, and an empty list yields no simple
     * fields.
     */
    private Map<String, Object> filterSimpleFields(Map<String, Object> fromGetters, List<String> required) {
        Map<String, Object> fromGettersFiltered = new HashMap<>();
        for (String field : required) {
            if (fromGetters.containsKey(field)) {
                fromGettersFiltered.put(field, fromGetters.get(field));
            }
        }
        return fromGettersFiltered;

    }

    public JsonNode toJSON(CreatureTemplate creatureTemplate, Long UIN) throws CreatureNotFoundException, CreatureImageExcaption, IncorrectJSONException {
        try {
            ObjectNode root = objectMapper.createObjectNode();
            Map<String, Object> fromGetters = ReflectionUtil.findAndCallGettersForAnnotatedProperty(creatureTemplate, D20Field.class);

            putSimpleFieldsToJSON(fromGetters, creatureTemplate, root);
            callMappersForDataMap(creatureTemplate, root);
            addTimestamp(root, UIN);
            addImageLink(root, UIN);
            return root;
        } catch (IllegalArgumentException e) {
            throw new IncorrectJSONException("Problems when creature's mapping!");
        }
    }

    private void addTimestamp(ObjectNode root, Long UIN) {
        root.put("lastupdate", CreatureChangesStorage.getInstance().getLastModificationTime(UIN).getTime());
    }

    private void addImageLink(ObjectNode root, Long UIN) throws CreatureImageExcaption {
        // Backslashes in the link become forward slashes, so "img\\c1.png" turns into
        // "img/c1.png".
        root.put("imageLink", imageService.getLinkForCreature(UIN).replace("\\", "/"));
    }

    /**
     * Each entry is converted in its own try block, so a failing field is printed to standard
     * output and skipped while the rest are still written.
     */
    private void putSimpleFieldsToJSON(Map<String, Object> fromGetters, CreatureTemplate creatureTemplate, ObjectNode root) {
        for (Map.Entry<String, Object> entry : fromGetters.entrySet()) {
            try {
                // Keys are matched case-insensitively; attacks and speeds are stored as
                // pretty-printed JSON strings, not nested objects, so clients receive them as text
                // to parse.
                if (entry.getKey().equalsIgnoreCase("attacks")) {
                    ArrayList<CreatureAttack> attacks = (ArrayList<CreatureAttack>) entry.getValue();
                    ObjectMapper mapper = new ObjectMapper();
                    root.put(entry.getKey(), mapper.writerWithDefaultPrettyPrinter().writeValueAsString(attacks));
                } else if (entry.getKey().equalsIgnoreCase("speeds")) {
                    CreatureSpeeds speeds = (CreatureSpeeds) entry.getValue();
                    ObjectMapper mapper = new ObjectMapper();
                    root.put(entry.getKey(), mapper.writerWithDefaultPrettyPrinter().writeValueAsString(speeds));
                } else if(entry.getKey().equalsIgnoreCase("AC")){
                    System.out.println("Failed to convert " + entry.getKey() + " to json object");
                } else if (fieldsMappers.get(entry.getKey()) != null) {
                    Mapper mapper = fieldsMappers.get(entry.getKey());
                    root.put(entry.getKey(), mapper.toJSON(creatureTemplate));
                } else if (entry.getValue() != null) {
                    root.put(entry.getKey(), new TextNode(entry.getValue().toString()));
                }
            } catch (Exception e) {
                System.out.println("Failed to convert \"" + entry.getKey() + "\" to json object");
            }
        }
    }


    /**
     * Only mapper keys that appear in the required list are run, and they run in the list's order.
     */
    private void callRequiredMappresForDataMap(CreatureTemplate creatureTemplate, ObjectNode root, List<String> required) {
        ObjectNode data = objectMapper.createObjectNode();
        for (String field : required) {
            if (dataMapMappers.containsKey(field)) {
                data.put(field, dataMapMappers.get(field).toJSON(creatureTemplate));
            }
        }
        // The data object is attached only when at least one mapper matched, whereas the full form
        // always writes it.
        if (data.size() > 0) {
            root.put("data", data);
        }
    }

    private void callMappersForDataMap(CreatureTemplate creatureTemplate, ObjectNode root) {
        ObjectNode data = objectMapper.createObjectNode();
        // data is attached before it is filled; root keeps a reference to the same node, so the
        // later puts still appear in the output.
        root.put("data", data);
        for (Map.Entry<String, Mapper> entry : dataMapMappers.entrySet()) {
            data.put(entry.getKey(), entry.getValue().toJSON(creatureTemplate));
        }
    }

}
