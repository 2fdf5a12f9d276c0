/*
 * Forwards every call unchanged to com.evrenix.util.CryptUtil, so code under com.calsatro can use
 * this class's name for file and byte encryption with a user content key. The only thing added
 * here is a placeholder image.
 */
package com.calsatro.util;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

/**
 * The com.calsatro name of {@link com.evrenix.util.CryptUtil}, which does the work; the missing
 * image here is an AWT image.
 */
public class CryptUtil {

	/**
	 * Stands in for an image that cannot be loaded or decrypted: one transparent pixel.
	 */
	private static final Image _imgMissing = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

	/**
	 * No instances are made; every member is static.
	 */
	private CryptUtil() {}

	/**
	 * Content that may be stored encrypted.
	 */
	public interface Encryptable extends com.evrenix.util.CryptUtil.Encryptable {
	}

	public static String addExtension() {
		return com.evrenix.util.CryptUtil.addExtension();
	}

	public static boolean isEncoded(File file) {
		return com.evrenix.util.CryptUtil.isEncoded(file);
	}

	public static boolean isEncoded(String filename) {
		return com.evrenix.util.CryptUtil.isEncoded(filename);
	}

	/**
	 * Both decrypt forms return the plain bytes, while encrypt writes the encrypted data straight
	 * to the file.
	 */
	public static byte[] decrypt(File file, String userContentKey) throws IOException {
		return com.evrenix.util.CryptUtil.decrypt(file, userContentKey);
	}

	public static byte[] decrypt(byte[] encryptedData, String userContentKey) throws IOException {
		return com.evrenix.util.CryptUtil.decrypt(encryptedData, userContentKey);
	}

	public static void encrypt(byte[] dataToEncrypt, File file, String userContentKey) throws IOException {
		com.evrenix.util.CryptUtil.encrypt(dataToEncrypt, file, userContentKey);
	}

	/**
	 * Returns the same shared image every time, so drawing on it would change every later missing
	 * image too.
	 */
	public static Image getMissingImage() {
		return _imgMissing;
	}
}
