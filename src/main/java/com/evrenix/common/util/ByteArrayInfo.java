package com.evrenix.common.util;

/**
 * Describes a region of a byte array by offset and length.
 */
public class ByteArrayInfo {

    private final byte[] _bytes;

    private final int _offset;

    private final int _length;

    /**
     * Covers the whole array: offset zero and the length of the array.
     */
    public ByteArrayInfo(byte[] byteArray) {
        this(byteArray, 0, byteArray.length);
    }

    /**
     * Covers the first {@code len} bytes of the array, starting at offset zero.
     */
    public ByteArrayInfo(byte[] byteArray, int len) {
        this(byteArray, 0, len);
    }

    public ByteArrayInfo(byte[] byteArray, int offset, int len) {
        final int arrSize = byteArray.length;

        // The offset must point inside the array, so an empty array is always rejected, even with
        // a length of zero.
        if (offset < 0 || offset > arrSize - 1) {
            throw new IllegalArgumentException("Invalid offset " + offset + " for an array of size " + arrSize);

        } else if ((offset + len) > arrSize) {
            throw new IllegalArgumentException("Invalid length " + len + " for an array of size " + arrSize);
        }

        // The array is kept, not copied; later changes to it show through getBytes.
        _bytes = byteArray;
        _offset = offset;
        _length = len;
    }

    /**
     * @return the _bytes
     */
    public final byte[] getBytes() {
        return _bytes;
    }

    /**
     *
     * @return the offset(usually zero) to the data.
     */
    public final int getOffset() {
        return _offset;
    }

    /**
     * The number of bytes of the data, starting at the offset.
     * <br> With the constructor <code>ByteArrayInfo(byte[])</code> this equals the length of the raw array.
     * @return the len
     */
    public final int getLength() {
        return _length;
    }

}
