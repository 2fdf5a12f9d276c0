/*
 * Rebuilds a list from a received JSON array, using an optional "hash" property on each element to
 * tell new elements from ones that referred to existing objects. Each element is converted by the
 * given ListMapper. The old objects are only checked for a matching hash code and are never copied
 * into the result.
 */
package com.calsatro.d20.common.rest.mapping;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calsatro.d20.common.rest.exceptions.IncorrectJSONException;
import com.calsatro.d20.common.rest.mapping.mappers.api.ListMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListMerger {

    private final static String HASH_PROPERTY_NAME = "hash";

    public static Object[] mergeArray(Object[] oldObjects, ArrayNode receivedJsonArray, ListMapper objectMapper) throws IncorrectJSONException {
        // Arrays.asList wraps the array as a fixed-size list, and the merged result is copied back
        // out into a new array.
        return mergeList(Arrays.asList(oldObjects), receivedJsonArray, objectMapper).toArray();
    }

    /**
     * Elements without a hash are new and always kept; elements with a hash are kept
     * only if an old object with that hash code still exists.
     */
    public static List mergeList(List oldObjects, ArrayNode receivedJsonArray, ListMapper objectMapper) throws IncorrectJSONException {
        List<Object> mergedList = new ArrayList<>();
        for (int i = 0; i < receivedJsonArray.size(); i++) {
            // Every element must be a JSON object; any other node fails this cast with
            // ClassCastException.
            ObjectNode objectData = (ObjectNode) receivedJsonArray.get(i);
            JsonNode hashProperty = objectData.get(HASH_PROPERTY_NAME);
            // Mapping happens before the hash check, so elements that are later dropped are still
            // passed to the mapper.
            Object newObject = objectMapper.mapArrayElementToObject(receivedJsonArray.get(i));
            if (hashProperty != null) {
                // asInt turns a hash that cannot be read as an int into 0, which then matches only
                // an old object whose hashCode is 0.
                Integer previousHashcode = Integer.valueOf(hashProperty.asInt());
                Integer oldPosition = findOldObjectPositionByHash(previousHashcode, oldObjects);
                if (oldPosition != null) {
                    mergedList.add(newObject);
                }
            } else {
                mergedList.add(newObject);
            }
        }
        return mergedList;
    }

    /**
     * Scans in order and returns the first index whose hashCode equals hash, or null; with old
     * hashes [7, 9], a received hash of 9 is kept and 5 is dropped.
     */
    private static Integer findOldObjectPositionByHash(int hash, List oldObjects) {
        for (int i = 0; i < oldObjects.size(); i++) {
            if (oldObjects.get(i).hashCode() == hash) {
                return i;
            }
        }
        return null;
    }


}
