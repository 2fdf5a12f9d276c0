/*
 * Stores a byte array together with the checksum taken when it was created. Every read through
 * getData recomputes the checksum and compares it with the stored one. Both fields are serialized,
 * so the check also covers data that has been through serialization.
 */
package com.sengent.common.util;

import com.calsatro.common.ObjectLibrary;
import com.sengent.common.control.exception.VerificationException;

import java.io.Serializable;

/**
 * Byte data kept with its MD5 checksum, so tampering or corruption is caught when the data is
 * read back.
 */
public class ChecksummedData implements Serializable {
	private static final long serialVersionUID = 5263817490320146734L;

	/**
	 * Computed once in the constructor and never changed afterward.
	 */
	private String _checksum;

	private byte[] _data;

	public ChecksummedData(byte[] data) {
		// The array is stored, not copied, so a caller that changes it afterward makes the next
		// getData call fail.
		_checksum = ObjectLibrary.md5Data(data);
		_data = data;
	}

	/**
	 * @throws VerificationException if the data no longer matches its checksum
	 */
	public final byte[] getData() throws VerificationException {
		// The checksum is recomputed on every call, so each read costs a full pass over the data.
		if (!ObjectLibrary.md5Data(_data).equals(_checksum))
			throw new VerificationException("Error verifying data. Checksums do not match!");
		return _data;
	}
}
