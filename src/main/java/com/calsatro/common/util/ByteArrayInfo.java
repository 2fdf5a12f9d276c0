/*
 * Describes a window of a byte array as an offset and a length, so the array is never copied. The
 * constructors check that the window fits inside the array. The getters hand back the same array,
 * so callers must read only getLength() bytes starting at getOffset().
 */
package com.calsatro.common.util;

/**
 * A wrapper for a byte[] with an offset and length, so that byte[] arrays can
 * avoid the need to be copied.
 */
public class ByteArrayInfo {
	private byte[] _bytes;

	private int _offset;

	private int _length;

	public ByteArrayInfo(byte[] byteArray) {
		this(byteArray, 0, byteArray.length);
	}
	
	public ByteArrayInfo(byte[] byteArray, int len) {
		this(byteArray, 0, len);
	}	

	public ByteArrayInfo(byte[] byteArray, int offset, int len) {
		int arrSize = byteArray.length;
		// For a 10-byte array, offset 10 with length 0 passes and gives an empty window at the
		// end, while offset 11 is rejected.
		if (offset < 0 || offset > arrSize) {
			throw new IllegalArgumentException("Invalid offset " + offset
					+ " for an array of size " + arrSize);
		}
		if (offset + len > arrSize) {
			throw new IllegalArgumentException("Invalid length " + len
					+ " for an array of size " + arrSize);
		}

		_bytes = byteArray;
		_offset = offset;
		_length = len;
	}

	public final byte[] getBytes() {
		return _bytes;
	}

	public final int getOffset() {
		return _offset;
	}

	public final int getLength() {
		return _length;
	}
}
