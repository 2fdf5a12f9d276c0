/*
 * Wraps MessageDigest creation so that a missing algorithm becomes an InvalidStateException. Each
 * Digests object owns its own MD5 and SHA-384 instance, which the password encoding feeds and
 * reads.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.common.exception.InvalidStateException;

import java.security.MessageDigest;

public final class Digests {

	private static final String MD5 = "MD5";
	private static final String SHA_384 = "SHA-384";

	public final MessageDigest MD5_ENCODER;
	public final MessageDigest SHA384_ENCODER;

	public Digests() {
		try {
			MD5_ENCODER = MessageDigest.getInstance(MD5);
			SHA384_ENCODER = MessageDigest.getInstance(SHA_384);
		} catch (Exception ex) {
			throw new InvalidStateException("Unable to initialize password encoders.", ex);
		}
	}

	public static MessageDigest createDigest(String algorithm) {
		try {
			return MessageDigest.getInstance(algorithm);
		} catch (Exception ex) {
			throw new InvalidStateException("Unable to initialize encoder: " + algorithm, ex);
		}
	}

}
