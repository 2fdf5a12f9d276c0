package com.calsatro.common;

import com.calsatro.common.exception.InvalidStateException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;

/**
 * Object, stream and text helpers: serialization copies, gzip, digests, encodings and formatting.
 */
public class ObjectLibrary {

	/**
	 * The characters trimTrailing treats as white space.
	 */
	public static final String WHITE_SPACE = " \t\n\r\f\u000B";

	/**
	 * Not instantiated; protected so the com.sengent twin can extend it.
	 */
	protected ObjectLibrary() {}

	/* Serialization */

	/**
	 * Copies an object graph by serializing it and reading it back. Fails with an
	 * InvalidStateException if any part of the graph is not serializable.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deepCloneUsingSerialization(T obj) {
		if (obj == null)
			return null;
		if (!(obj instanceof Serializable))
			throw new InvalidStateException("Unable to clone " + obj.getClass().getName() + ": not Serializable");
		return (T) convertFromByteArrayUsingSerialization(convertToByteArrayUsingSerialization((Serializable) obj));
	}

	public static byte[] convertToByteArrayUsingSerialization(Serializable obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(obj);
			out.close();
			return bos.toByteArray();
		} catch (IOException ioe) {
			throw new InvalidStateException("Unable to serialize: " + (obj == null ? null : obj.getClass().getName()), ioe);
		}
	}

	public static Serializable convertFromByteArrayUsingSerialization(byte[] data) {
		try {
			return readObject(new ByteArrayInputStream(data));
		} catch (Exception e) {
			throw new InvalidStateException("Unable to deserialize " + data.length + " bytes", e);
		}
	}

	/**
	 * Serializes the object into a gzip stream; gunzipObject reverses it.
	 */
	public static byte[] gzipObject(Serializable obj) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bos));
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
		return bos.toByteArray();
	}

	public static Serializable gunzipObject(byte[] zipped) throws IOException, ClassNotFoundException {
		return readObject(new GZIPInputStream(new ByteArrayInputStream(zipped)));
	}

	private static Serializable readObject(InputStream is) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(is);
		try {
			return (Serializable) in.readObject();
		} finally {
			in.close();
		}
	}

	/* Streams */

	/**
	 * Copies everything from in to out through a buffer of bufferSize bytes and flushes out.
	 * Both streams are closed afterwards only when closeStreams is set.
	 *
	 * @return the number of bytes copied
	 */
	public static long pipeStreams(InputStream in, OutputStream out, int bufferSize, boolean closeStreams) throws IOException {
		long total = 0;
		try {
			byte[] buf = new byte[bufferSize];
			int read;
			while ((read = in.read(buf)) != -1) {
				out.write(buf, 0, read);
				total += read;
			}
			out.flush();
		} finally {
			if (closeStreams) {
				try { in.close(); } catch (IOException ioe) { /* the output close still matters */ }
				out.close();
			}
		}
		return total;
	}

	/* Digests and encodings */

	/**
	 * @return the MD5 digest of the data as 32 lower case hex digits
	 */
	public static String md5Data(byte[] data) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			return hexEncodeBytes(md5.digest(data));
		} catch (Exception e) {
			throw new InvalidStateException("Error with MD5 digest.", e);
		}
	}

	public static String hexEncodeBytes(byte[] data) {
		return new String(Hex.encodeHex(data));
	}

	public static byte[] hexDecodeString(String hex) {
		try {
			return Hex.decodeHex(hex.toCharArray());
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a hex string: " + hex, e);
		}
	}

	public static String base64EncodeBytes(byte[] data) {
		return new String(Base64.encodeBase64(data));
	}

	public static byte[] base64DecodeString(String base64) {
		return Base64.decodeBase64(base64.getBytes());
	}

	/* Text */

	/**
	 * Removes from the end of str every character contained in chars, e.g. ("a b \n", WHITE_SPACE)
	 * gives "a b".
	 */
	public static String trimTrailing(String str, String chars) {
		int end = str.length();
		while (end > 0 && chars.indexOf(str.charAt(end - 1)) >= 0)
			end--;
		return str.substring(0, end);
	}

	public static String formatArray(Object[] items, String separator) {
		return formatCollection(Arrays.asList(items), separator);
	}

	public static String formatList(List<?> items, String separator) {
		return formatCollection(items, separator);
	}

	/**
	 * Joins the String form of each item with separator, e.g. [1, 2, 3] and ", " give "1, 2, 3".
	 */
	public static String formatCollection(Collection<?> items, String separator) {
		StringBuilder buf = new StringBuilder();
		for (Iterator<?> iter = items.iterator(); iter.hasNext();) {
			buf.append(iter.next());
			if (iter.hasNext())
				buf.append(separator);
		}
		return buf.toString();
	}

	/* Exceptions */

	public static String captureStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

	/**
	 * One line per throwable of the cause chain, outermost first. A cause whose message only
	 * repeats the line before it is left out, and a throwable without a message shows its class
	 * name. At most 32 levels are followed.
	 */
	public static String buildCollapsedExceptionMessage(Throwable t) {
		StringBuilder buf = new StringBuilder();
		String last = null;
		int depth = 0;
		for (Throwable cur = t; cur != null && depth < 32; cur = cur.getCause(), depth++) {
			String msg = cur.getMessage();
			if (msg == null || msg.trim().isEmpty())
				msg = cur.getClass().getName();
			if (last != null && last.contains(msg))
				continue;
			if (buf.length() > 0)
				buf.append('\n');
			buf.append(msg);
			last = msg;
		}
		return buf.toString();
	}
}
