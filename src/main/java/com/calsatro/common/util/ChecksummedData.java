/*
 * Holds a byte array together with a checksum string taken when the data is set, and checks the
 * data against that checksum every time it is read back. setData must run, through the
 * one-argument constructor or directly, before getDataSize or getData; both throw
 * IllegalStateException while either field is null. Both fields are serialized, so a deserialized
 * instance is checked against the checksum that travelled with it.
 */
package com.calsatro.common.util;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.exception.VerificationException;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Utility for deserializing byte data and ensuring the data has not
 * been tampered with.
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
	
	public final long getDataSize() {
		if(null == _data || null == _checksum) {
			throw new IllegalStateException("Error verifying data. Either data or checksm is null!");
		}
		
		return _data.length;
	}
	
	public final void setData(byte[] data) {
		_checksum = ObjectLibrary.md5Data(data);
		// The array is kept by reference, not copied, so writes made through the caller's
		// reference after this point are caught when getData recomputes the checksum.
		_data = data;
	}
	
	public final byte[] getData() throws VerificationException {
		// Validate the checksum/data before returning the data
		if(null == _data || null == _checksum) {
			throw new IllegalStateException("Error verifying data. Either data or checksm is null!");
		} else {
			// The checksum is recomputed on every call, so each read costs a full pass over the
			// data.
			String localChecksum = ObjectLibrary.md5Data(_data);
			if(localChecksum.equals(_checksum)) {
				return _data;
			} else {
				throw new VerificationException("Error verifying data. Checksums do not match!");
			}
		}
	}
	
	@Override
	public final boolean equals(Object o) {
		if(o == this) {
			return true;
		}

		if((o instanceof ChecksummedData) == false) {
			return false;
		}
		
		ChecksummedData other = (ChecksummedData)o;
		
		return _checksum.equals(other._checksum) && Arrays.equals(_data, other._data);
	}
	
	@Override
	public final int hashCode() {
		int length = _data.length;
		
		if(length == 0) {
			return 0;
		}

		// Samples five positions instead of hashing every byte; for length 8 these are indices 0,
		// 7, 4, 2 and 5. Arrays with equal contents give equal results, which keeps this in line
		// with equals.
		return _data[0] + _data[length - 1]*31 + _data[length >> 1]*1009 + _data[length >> 2]*27583 
			+ _data[(length - 1) - (length >> 2)]*73408859;
	}
	
}
