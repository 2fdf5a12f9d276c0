/*
 * Turns StateSerializable objects into Base64 strings and back. A lazily built singleton finds
 * implementations under the "com.calsatro." package prefix through ClassFinder and keeps one
 * prototype per id. When decoding, it uses that prototype to create a fresh instance. The encoded
 * form is a 4-byte id followed by the object's own encoding, so serialize and deserialize must
 * agree on that leading int.
 */
package com.calsatro.d20.common.serialization;

import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;

import java.util.HashMap;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class StateSerializer {

    private static StateSerializer instance;

    private HashMap<Integer, StateSerializable> objectsById;

    private StateSerializer() {
        objectsById = new HashMap<>();
    }

    /**
     * Registration runs inside the first call, so the class scan happens here and later calls
     * reuse the same map.
     */
    public static StateSerializer getInstance() {
        if (instance == null) {
            instance = new StateSerializer();
            instance.registerSerializable();
        }
        return instance;
    }

    private void registerSerializable() {
        ClassFinder<StateSerializable> classFinder = new ClassFinder<StateSerializable>(StateSerializable.class, "com.calsatro.");
        Set<Class<StateSerializable>> classes = classFinder.getClasses();
        for (Class<StateSerializable> clazz : classes) {
            try {
                // Needs an accessible no-arg constructor; a class that fails here is skipped after
                // its stack trace is printed, and its id stays unregistered.
                StateSerializable serializable = clazz.newInstance();
                objectsById.put(serializable.getSerializableId(), serializable);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public String serialize(StateSerializable obj) {
        // 4 extra bytes for the leading serializable id
        int size = 4 + obj.getStateSize();
        // The buffer is sized exactly, so getStateSize must equal what encode writes; an object
        // holding one int gives 4 + 4 = 8 bytes, and array() then returns just those bytes.
        StateByteBuffer buffer = StateByteBuffer.allocate(size);
        buffer.writeInt(obj.getSerializableId());
        obj.encode(buffer);
        byte[] bytesEncoded = Base64.encodeBase64(buffer.getByteBuffer().array());
        return new String(bytesEncoded);

    }

    public StateSerializable deserialize(String state) {
        byte[] decodedBytes = Base64.decodeBase64(state);
        StateByteBuffer buffer = StateByteBuffer.wrap(decodedBytes);
        int serializableId = buffer.readInt();
        // The leading id picks the prototype; getInstance supplies a new object, which decode
        // fills from the bytes after the id.
        StateSerializable obj = this.objectsById.get(serializableId).getInstance();
        obj.decode(buffer);
        return obj;
    }

    public <T extends StateSerializable> T createSerializable(int serializableId) {
        StateSerializable stateSerializable = objectsById.get(serializableId);
        if (stateSerializable == null) {
            throw new RuntimeException("Serializable object not found with ID: " + serializableId);
        }
        // Unchecked cast: the caller's T must match the type registered under this id, or the
        // failure appears where the result is used.
        return (T) stateSerializable.getInstance();
    }

}
