/*
 * Adds a transport form for objects. generateZippedObject gzips the object's serialized bytes and
 * wraps them in ChecksummedData. decodeZippedObject checks the checksum and then turns the bytes
 * back into an object. Both calls pair with the gzip helpers this class inherits.
 */
package com.sengent.common;

import com.sengent.common.control.exception.VerificationException;
import com.sengent.common.util.ChecksummedData;

import java.io.IOException;
import java.io.Serializable;

/**
 * The com.sengent name of {@link com.calsatro.common.ObjectLibrary}: every helper is inherited
 * from there; this class adds the checksummed, gzipped object form used by the transport.
 */
public class ObjectLibrary extends com.calsatro.common.ObjectLibrary {

	/**
	 * Protected, so only subclasses and the package can construct it.
	 */
	protected ObjectLibrary() {}

	/**
	 * Serializes and gzips the object, and guards the bytes with a checksum.
	 */
	public static ChecksummedData generateZippedObject(Serializable obj) throws IOException {
		// The checksum is computed over the gzipped bytes, not over the object itself.
		return new ChecksummedData(gzipObject(obj));
	}

	/**
	 * Reverses generateZippedObject.
	 *
	 * @throws VerificationException if the bytes do not match their checksum
	 */
	public static Serializable decodeZippedObject(ChecksummedData zipped) throws IOException, ClassNotFoundException, VerificationException {
		// getData checks the checksum first, so corrupted data raises VerificationException before
		// any unzipping is tried.
		return gunzipObject(zipped.getData());
	}
}
