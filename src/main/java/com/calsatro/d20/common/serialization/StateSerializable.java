/*
 * Contract for objects encoded into a StateByteBuffer under a numeric id, with a size and a
 * fresh-instance factory.
 */
package com.calsatro.d20.common.serialization;

import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;

public interface StateSerializable {
    void encode(StateByteBuffer buff);

    void decode(StateByteBuffer buff);

    int getStateSize();

    int getSerializableId();

    StateSerializable getInstance();
}
