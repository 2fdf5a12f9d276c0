package com.evrenix.util;

import com.evrenix.common.FileCommon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.apache.logging.log4j.Logger;

/**
 * This class utility class performs encrypt and decrypt operations. The main difference with
 * util.Crypt is the utility class allows for encrypting content and changing its extension name.
 *
 */
public class CryptUtil {

	private static final Logger lg = LoggingManager.getLogger(Encryptable.class);
	public static final String ENCODED_EXTENSION = "enc";
	private static Image _imgMissing = new WritableImage(1, 1);
	
	/**
	 * Returns the extension used by the program to indicate encrypted files.
	 * 
	 * @return the extension including the leading dot
	 */
	public static String addExtension() {
		return "." + ENCODED_EXTENSION;
	}

	public static boolean isEncoded(File file) {
		return ENCODED_EXTENSION.equals(FileCommon.getExtension(file));
	}

	public static boolean isEncoded(String filename) {
		return filename.endsWith("." + ENCODED_EXTENSION);
	}

	/**
	 * Removes the extension used by the program to indicate encrypted files.
	 *
	 * @param filename
	 * @return
	 */
	public static String stripExtension(String filename) {
		final String extension = CryptUtil.addExtension();
		if (filename.endsWith(extension)) {
			return filename.substring(0, filename.length() - extension.length());
		}
		lg.warn("No extension to strip for: " + filename);
		return filename;
	}

	// Throws an EOFException when the stream has no data available.
	private static void tripIfEmpty(InputStream is) throws IOException {
		if (0 == is.available()) {
			throw new EOFException("This data is not available.");
		}
	}

	public static byte[] decrypt(File file, String userContentKey) throws IOException {
		FileInputStream fis = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream((int) file.length());
		try {
			fis = new FileInputStream(file);
			tripIfEmpty(fis);

			byte[] pass = (null != userContentKey) ? userContentKey.getBytes() : new byte[0];
			pass = Crypt.getRawMD5(pass);
			Crypt.largePasswordDecrypt(fis, baos, pass);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return baos.toByteArray();
	}

	public static byte[] decrypt(byte[] encryptedData, String userContentKey) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(encryptedData);
		ByteArrayOutputStream baos = new ByteArrayOutputStream(encryptedData.length);
		try {
			tripIfEmpty(bais);

			byte[] pass = (null != userContentKey) ? userContentKey.getBytes() : new byte[0];
			pass = Crypt.getRawMD5(pass);
			Crypt.largePasswordDecrypt(bais, baos, pass);
		} finally {
			try {
				if (bais != null) {
					bais.close();
				}
			} catch (Exception e) {
			}
		}
		return baos.toByteArray();
	}

	public static void encrypt(byte[] dataToEncrypt, File file, String userContentKey) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(dataToEncrypt);
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] pass = userContentKey.getBytes();
			pass = Crypt.getRawMD5(pass);
			Crypt.largePasswordEncrypt(bais, fos, pass);
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	private CryptUtil() {
	}

	public interface Encryptable extends Serializable {

		public boolean isEncrypted();

		public void setEncrypted(boolean b);

	}

	public static javafx.scene.image.Image getMissingImage() {
		return _imgMissing;
	}

	public static void setMissingImage(javafx.scene.image.Image img) {
		_imgMissing = img;
	}

	// Checks for the leading zip signature "PK\3\4".
	public static boolean isZipped(byte[] data) {
		String magicZipNumber = "PK\u0003\u0004";
		int magicLength = magicZipNumber.length();
		if (data.length < magicLength) {
			return false;
		} else {
			byte[] testcase = new byte[magicLength];
			System.arraycopy(data, 0, testcase, 0, magicLength);
			return new String(testcase).equals(magicZipNumber);
		}
	}
}
