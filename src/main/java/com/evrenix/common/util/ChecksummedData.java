/*
 * Holds a byte array together with the digest string that ObjectCommon.md5Data computed when the
 * array was set. getData recomputes the digest and returns the bytes only if it still matches. An
 * instance made with the no-argument constructor has neither field set, so reads throw
 * IllegalStateException until setData is called.
 */
package com.evrenix.common.util;

import com.evrenix.common.ObjectCommon;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Data paired with its MD5 checksum, verified on read.
 * <br> This is meant for data verification, not security.
 */
public final class ChecksummedData implements Serializable {
    private static final long serialVersionUID = -7022022122011715409L;

    private String _checksum;

    private byte[] _data;

    public ChecksummedData() {
        _data = null;
        _checksum = null;
    }

    public ChecksummedData(byte[] data) {
        setData(data);
    }

    public final long getDataSize() throws IllegalStateException {
        if (_data == null || _checksum == null) {
            throw new IllegalStateException("Error verifying data. Either data or checksm is null!");
        }
        return _data.length;
    }

    public final void setData(byte[] data) {
        // The checksum is taken from the array as given, and that same array is kept, so later
        // changes to it are caught by the comparison in getData.
        _checksum = ObjectCommon.md5Data(data);
        _data = data;
    }

    public final byte[] getData() throws IllegalStateException, UserVisibleException {
        if (_data == null || _checksum == null) {
            throw new IllegalStateException("Error verifying data. Either data or checksm is null!");
        }
        String localChecksum = ObjectCommon.md5Data(_data);

        if (localChecksum.equals(_checksum)) {
            return _data;
        }

        // A mismatch is reported as a user-visible error instead of returning the altered bytes.
        throw new UserVisibleException("Error verifying data. Checksums do not match!");
    }

    /**
     * All fields are checked for equality.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ChecksummedData)) {
            return false;
        }
        ChecksummedData other = (ChecksummedData) o;
        return _checksum.equals(other._checksum) && Arrays.equals(_data, other._data);
    }

    /**
     * Samples a few bytes spread over the data rather than hashing all of it.
     */
    @Override
    public final int hashCode() {
        int length = _data.length;
        if (length == 0) {
            return 0;
        }
        // Reads five positions; for length 8 these are indices 0, 7, 4, 2 and 5. Arrays equal by
        // content give equal hashes, which keeps this consistent with equals.
        return _data[0] + _data[length - 1] * 31 + _data[length >> 1] * 1009 + _data[length >> 2] * 27583
                + _data[length - 1 - (length >> 2)] * 73408859;
    }

}
