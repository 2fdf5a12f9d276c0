/*
 * Implements the state format over a java.nio.ByteBuffer whose position advances with every call,
 * so reads must follow the exact order and types of the writes. Null strings, byte arrays, objects
 * and lists are written as -1 in their 4-byte prefix, and a null date is written as
 * Long.MIN_VALUE. A nested object is written as its id followed by its own encoding and is rebuilt
 * through StateSerializer's registry. Counts read from the wire are checked against the remaining
 * bytes before anything is allocated.
 */
package com.calsatro.d20.common.serialization.buffer;

import com.calsatro.d20.common.serialization.StateSerializable;
import com.calsatro.d20.common.serialization.StateSerializer;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StateByteBufferMemory implements StateByteBuffer {
    private ByteBuffer buffer;

    /**
     * Package-private; instances come from StateByteBuffer.allocate or wrap.
     */
    StateByteBufferMemory(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer getByteBuffer() {
        return buffer;
    }

    @Override
    public final void writeByte(byte value) {
        this.buffer.put(value);
    }

    @Override
    public final byte readByte() {
        return buffer.get();
    }

    @Override
    public final void writeShort(short value) {
        this.buffer.putShort(value);
    }

    @Override
    public final short readShort() {
        return buffer.getShort();
    }

    @Override
    public final void writeInt(int value) {
        this.buffer.putInt(value);
    }

    @Override
    public final int readInt() {
        return buffer.getInt();
    }

    @Override
    public final void writeLong(long value) {
        this.buffer.putLong(value);
    }

    @Override
    public final Long readLong() {
        return buffer.getLong();
    }

    @Override
    public final void writeFloat(float value) {
        this.buffer.putFloat(value);
    }

    @Override
    public final float readFloat() {
        return buffer.getFloat();
    }

    @Override
    public final void writeDouble(double value) {
        this.buffer.putDouble(value);
    }

    @Override
    public final Double readDouble() {
        return buffer.getDouble();
    }

    @Override
    public final void writeBoolean(boolean value) {
        // One byte per boolean; readBoolean treats only 1 as true, so any other byte reads as
        // false.
        this.buffer.put(value ? (byte) 1 : (byte) 0);
    }

    @Override
    public final boolean readBoolean() {
        return buffer.get() == 1;
    }

    @Override
    public final void writeCharacter(char value) {
        this.buffer.putChar(value);
    }

    @Override
    public final char readCharacter() {
        return buffer.getChar();
    }

    @Override
    public final void writeDate(Date date) {
        // Long.MIN_VALUE is the null marker, so readDate turns exactly that value back into null.
        this.buffer.putLong(date != null ? date.getTime() : Long.MIN_VALUE);
    }

    @Override
    public final Date readDate() {
        long value = buffer.getLong();
        return value == Long.MIN_VALUE ? null : new Date(value);
    }

    @Override
    public void writeString(String value) {
        if (value == null) {
            this.buffer.putInt(-1);
        } else {
            // The length counts UTF-16 chars, which matches getStringSize's 2 bytes per char.
            int size = value.length();
            this.buffer.putInt(size);
            for (int i = 0; i < size; i++) {
                this.buffer.putChar(value.charAt(i));
            }
        }
    }

    @Override
    public String readString() {
        int size = buffer.getInt();
        if (size == -1) {
            return null;
        } else if (size == 0) {
            return "";
        } else {
            // Each char needs 2 bytes, so a claimed length of 1000 with 100 bytes left throws
            // before any char is read.
            checkLength(size, 2);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < size; i++) {
                sb.append(buffer.getChar());
            }
            return sb.toString();
        }
    }

    @Override
    public void writeSerializable(StateSerializable obj) {
        if (obj == null) {
            this.buffer.putInt(-1);
        } else {
            // The id goes first so readSerializable can choose the class; encode then writes into
            // this same buffer, right after the id.
            this.buffer.putInt(obj.getSerializableId());
            obj.encode(this);
        }
    }

    @Override
    public <T extends StateSerializable> T readSerializable() {
        int serializableId = buffer.getInt();
        if (serializableId == -1) {
            return null;
        } else {
            // An id with no registered prototype makes createSerializable throw a
            // RuntimeException.
            T obj = StateSerializer.getInstance().createSerializable(serializableId);
            obj.decode(this);
            return obj;
        }
    }

    @Override
    public void writeByteArray(byte[] value) {
        if (value == null) {
            this.buffer.putInt(-1);
        } else {
            this.buffer.putInt(value.length);
            this.buffer.put(value);
        }
    }

    @Override
    public byte[] readByteArray() {
        int length = this.buffer.getInt();
        if (length == -1) {
            return null;
        } else {
            checkLength(length, 1);
            byte[] value = new byte[length];
            this.buffer.get(value);
            return value;
        }
    }

    @Override
    public <T extends StateSerializable> void writeSerializableList(List<T> objs) {
        if (objs == null) {
            this.buffer.putInt(-1);
        } else {
            this.buffer.putInt(objs.size());
            for (StateSerializable obj : objs) {
                this.writeSerializable(obj);
            }
        }
    }

    @Override
    public <T extends StateSerializable> List<T> readSerializableList() {
        int size = buffer.getInt();
        if (size == -1) {
            return null;
        }
        // Every element takes at least its 4-byte id or null marker, so the count is checked at 4
        // bytes each before the list is presized.
        checkLength(size, 4);
        List<T> result = new ArrayList<T>(size);

        for (int i = 0; i < size; i++) {
            result.add(this.readSerializable());
        }

        return result;
    }

    private void checkLength(int count, int minBytesPerElement) {
        // The long cast keeps count times size from overflowing int; a negative count that reaches
        // here also throws.
        if (count < 0 || (long) count * minBytesPerElement > buffer.remaining()) {
            throw new BufferUnderflowException();
        }
    }

}
