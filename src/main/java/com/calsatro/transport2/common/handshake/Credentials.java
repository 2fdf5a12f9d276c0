/*
 * Holds a username and an encoded password hash. createCredentials and encodePassword turn a raw
 * password into the hash, and isPasswordValid recomputes the hash to compare it with a stored one.
 * validateUsername runs in every path that takes a username.
 */
package com.calsatro.transport2.common.handshake;

import java.io.Serializable;

import org.apache.commons.codec.binary.Hex;

public class Credentials implements Serializable {
	private static final long serialVersionUID = -297809478527767478L;

	public static final int MIN_USERNAME_LENGTH = 1;
	public static final int MAX_USERNAME_LENGTH = 30;

	public static final int MIN_PASSWORD_LENGTH = 3;

	public Credentials(String username) {
		this(username, null);
	}

	public Credentials(String username, String encPass) {
		validateUsername(username);

		_username = username;
		_encPass = encPass;
	}

	private String _username;
	private String _encPass;

	public static Credentials createCredentials(String username, String rawPass) {
		return new Credentials(username, encodePassword(username, rawPass));
	}

	private static void validateUsername(String username) {
		if (username == null)
			throw new IllegalArgumentException("Invalid username '" + username + "'");

		// Limits apply to the trimmed form, but the untrimmed username is stored: "  bob " passes
		// with length 3 and keeps its spaces.
		String trimmed = username.trim();
		int trimmedLen = trimmed.length();
		// Any casing of "null" is refused as well as a blank name.
		if ((trimmedLen == 0) || (trimmed.equalsIgnoreCase("null")))
			throw new IllegalArgumentException("Invalid username '" + username + "'");

		if (trimmedLen < MIN_USERNAME_LENGTH)
			throw new IllegalArgumentException(
					"Invalid username (too small. minSize: " + MIN_USERNAME_LENGTH + ") '" + username + "'");

		if (trimmedLen > MAX_USERNAME_LENGTH)
			throw new IllegalArgumentException(
					"Invalid username (too long. limit: " + MAX_USERNAME_LENGTH + ") '" + username + "'");
	}

	public final String getUsername() {
		return _username;
	}

	public final String getEncodedPassword() {
		return _encPass;
	}

	@Override
	public String toString() {
		// Only sizes the builder; the text appended below decides the result.
		int passSize = (_encPass == null) ? " :: <No Password>".length() : 4 + _encPass.length();
		StringBuilder buf = new StringBuilder((_username.length() + passSize));
		if (_encPass == null)
			buf.append(_username).append(" :: ").append("<No Password>");
		else
			buf.append(_username).append(" :: ").append(_encPass);
		return buf.toString();
	}

	public static String encodePassword(String username, String rawPass) {
		validateUsername(username);
		// usernames are always case insensitive
		username = username.toUpperCase();

		// A null password is refused, and so is one shorter than 3: "ab" throws.
		if (rawPass == null || rawPass.length() < MIN_PASSWORD_LENGTH)
			throw new IllegalArgumentException("Invalid password - too small. minSize: " + MIN_PASSWORD_LENGTH);

		// A fresh Digests per call, because MessageDigest instances keep state and cannot be
		// shared between threads.
		Digests digests = new Digests();

		// SHA-384(password + "{" + MD5("calsatro.salt." + username) + "}")
		digests.SHA384_ENCODER.update(rawPass.getBytes());
		digests.SHA384_ENCODER.update("{".getBytes());
		digests.MD5_ENCODER.update("calsatro.salt.".getBytes());
		digests.MD5_ENCODER.update(username.getBytes());
		digests.SHA384_ENCODER.update(digests.MD5_ENCODER.digest());
		digests.SHA384_ENCODER.update("}".getBytes());

		byte[] sha384Digest = digests.SHA384_ENCODER.digest();
		// 48 digest bytes become 96 hex characters.
		return new String(Hex.encodeHex(sha384Digest));
	}

	public static boolean isPasswordValid(String encPass, String username, String rawPass) {
		validateUsername(username);
		// A null stored hash becomes the text "null", which never equals a 96-character hash, so
		// the result is false.
		String pass1 = String.valueOf(encPass);
		String pass2 = encodePassword(username, rawPass);
		return pass1.equals(pass2);
	}
}
