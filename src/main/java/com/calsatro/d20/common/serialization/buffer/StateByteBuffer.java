/*
 * Declares the typed read/write operations of the state format, plus static helpers that give each
 * value's encoded byte size so getStateSize implementations can sum them. allocate creates a
 * fixed-capacity buffer for writing and wrap views received bytes for reading; both return
 * StateByteBufferMemory. Strings, byte arrays, nested objects and lists carry a 4-byte prefix that
 * holds either a length, count or id, or a null marker.
 */
package com.calsatro.d20.common.serialization.buffer;

import com.calsatro.d20.common.serialization.StateSerializable;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

public interface StateByteBuffer {
    static StateByteBufferMemory allocate(int capacity) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(capacity);
        return new StateByteBufferMemory(byteBuffer);
    }

    static StateByteBuffer wrap(byte[] state) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(state);
        return new StateByteBufferMemory(byteBuffer);
    }

    ByteBuffer getByteBuffer();

    /**
     * True for null as well, since null can be written as a marker in place of an object.
     */
    static boolean isSerializable(Object obj) {
        return obj == null || StateSerializable.class.isAssignableFrom(obj.getClass());
    }

    static int getByteSize() {
        return 1;
    }

    void writeByte(byte value);

    byte readByte();

    static int getShortSize() {
        return 2;
    }

    void writeShort(short value);

    short readShort();

    static int getIntSize() {
        return 4;
    }

    void writeInt(int value);

    int readInt();

    static int getLongSize() {
        return 8;
    }

    void writeLong(long value);

    Long readLong();

    static int getFloatSize() {
        return 4;
    }

    void writeFloat(float value);

    float readFloat();

    static int getDoubleSize() {
        return 8;
    }

    void writeDouble(double value);

    Double readDouble();

    static int getBooleanSize() {
        return 1;
    }

    void writeBoolean(boolean value);

    boolean readBoolean();

    static int getCharSize() {
        return 2;
    }

    void writeCharacter(char value);

    char readCharacter();

    /**
     * Dates travel as epoch milliseconds in one long.
     */
    static int getDateSize() {
        return 8;
    }

    void writeDate(Date value);

    Date readDate();

    static int getStringSize(String value) {
        // Two bytes per UTF-16 char after a 4-byte length: "abc" takes 4 + 3 * 2 = 10 bytes, and
        // null takes only the 4-byte marker.
        return value == null ? 4 : 4 + value.length() * 2;
    }

    String readString();

    void writeString(String value);

    static int getByteArraySize(byte[] value) {
        return value == null ? 4 : 4 + value.length;
    }

    byte[] readByteArray();

    void writeByteArray(byte[] value);

    static int getSerializableSize(StateSerializable obj) {
        // 4 bytes for the id tag plus the object's own size, matching writeSerializable.
        return obj == null ? 4 : 4 + obj.getStateSize();
    }

    <T extends StateSerializable> T readSerializable();

    void writeSerializable(StateSerializable obj);

    /**
     * A 4-byte count plus each element sized as a tagged object; two elements of 8 bytes each give
     * 4 + 12 + 12 = 28.
     */
    static <T extends StateSerializable> int getSerializableListSize(List<T> objList) {
        if (objList == null) {
            return 4;
        } else {
            int size = 4;
            for (T obj : objList) {
                size += getSerializableSize(obj);
            }
            return size;
        }
    }

    <T extends StateSerializable> List<T> readSerializableList();

    <T extends StateSerializable> void writeSerializableList(List<T> objs);

}
