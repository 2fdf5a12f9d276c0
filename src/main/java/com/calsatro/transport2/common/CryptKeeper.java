/*
 * Turns a session's int array master secret into an AES key and encodes payloads with it. encode
 * serializes an object, gzips it when asked and then encrypts it when asked. decode undoes the
 * same steps in reverse order, so both sides must pass the same zip and secure flags and the same
 * secret.
 */
package com.calsatro.transport2.common;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.util.Crypt;
import com.calsatro.transport2.common.exceptions.LocalException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * AES encryption keyed by a session's master secret (the client's and the server's random
 * secrets exchanged in the handshake), and the encoding of the payloads of secure or zipped
 * requests and responses.
 */
public final class CryptKeeper {

	private CryptKeeper() {}

	/**
	 * The 128 bit AES key is the MD5 digest of the secrets' bytes.
	 */
	private static byte[] buildKey(int[] masterSecret) {
		// LocalException can be thrown here without a throws clause, so it is unchecked.
		if(masterSecret == null || masterSecret.length == 0)
			throw new LocalException("No master secret established for this connection.");
		// Each int becomes four big-endian bytes: {0x01020304} gives 01 02 03 04.
		byte[] raw = new byte[masterSecret.length * 4];
		for(int i = 0; i < masterSecret.length; i++) {
			int s = masterSecret[i];
			raw[i*4] = (byte)(s >>> 24);
			raw[i*4 + 1] = (byte)(s >>> 16);
			raw[i*4 + 2] = (byte)(s >>> 8);
			raw[i*4 + 3] = (byte)s;
		}
		// MD5 gives 16 bytes, which is a 128 bit key, and the same secret always yields the same
		// key on both ends.
		return Crypt.getRawMD5(raw);
	}

	public static byte[] aesEncrypt(byte[] data, int[] masterSecret) {
		return Crypt.aesEncrypt(data, buildKey(masterSecret));
	}

	public static byte[] aesDecrypt(byte[] encrypted, int[] masterSecret) {
		return Crypt.aesDecrypt(encrypted, buildKey(masterSecret));
	}

	/**
	 * Serializes (gzipped when zip is set) and then encrypts when secure is set.
	 */
	static byte[] encode(Serializable obj, boolean zip, boolean secure, int[] masterSecret) throws Exception {
		byte[] data;
		if(zip) {
			data = ObjectLibrary.gzipObject(obj);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			data = bos.toByteArray();
		}
		// Encryption is applied after compression; when secure is false, the masterSecret is never
		// read.
		return secure ? aesEncrypt(data, masterSecret) : data;
	}

	/**
	 * Reverses encode.
	 */
	static Object decode(byte[] data, boolean zip, boolean secure, int[] masterSecret) throws Exception {
		// Decrypts first and then unzips or deserializes, the reverse of encode's order.
		if(secure)
			data = aesDecrypt(data, masterSecret);
		if(zip)
			return ObjectLibrary.gunzipObject(data);
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
