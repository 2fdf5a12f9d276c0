/*
 * Reads and writes objects as XML files. Reading goes first through the XStream-based XML class
 * and, when that fails, through the java.beans XMLDecoder for older content. It also picks file
 * names for saving. An existing file keeps its name when that already matches the desired one;
 * otherwise a name not yet taken in the target directory is found by prefixing carets.
 */
package com.calsatro.d20.common.util;

import com.evrenix.util.LoggingManager;
import com.sengent.common.FileLibrary;
import com.sengent.common.XMLLibrary;
import com.sengent.common.control.exception.VerificationException;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XMLUtil {
	private XMLUtil() {}
	
	public static void encode(Object o, File file) throws Exception {
		XML.toXML(o, file);
	}

	public static Object decode(File file) throws Exception {
		try {
			return XML.fromXML(file);
		} catch (Exception e) {
			LoggingManager.warn(XMLUtil.class, "Attempted legacy XML", e);
			FileInputStream in = new FileInputStream(file);
			
			String mode = "decoding";
			XMLDecoder decoder = new XMLDecoder(in, buildListener(mode));
			Object result = decoder.readObject();
			decoder.close();
			return result;
		}
	}
	
	private static ExceptionListener buildListener(final String mode) {
		return new ExceptionListener() {
			@Override
			public void exceptionThrown(Exception e) {
				LoggingManager.severe(XMLUtil.class, "Exception during " + mode, e);
			}
		};
	}

	public static File guaranteeSourceFile(File file, String path, String desiredFilename, final String extension) throws IOException {
		// The extension is appended here, so desiredFilename arrives without it, e.g. map plus
		// .xml gives map.xml.
		desiredFilename += extension;
		
		File guaranteedFile = null;
		if (file == null) {
			// file seems to be abandoned
			guaranteedFile = findSafeFilename(path, desiredFilename);
		} else {
			// give attached file a polish to proper name
			guaranteedFile = refineFilename(file, path, desiredFilename, extension);
		}

		FileLibrary.ensurePathExists(guaranteedFile);

		return guaranteedFile;
	}

	private static File findSafeFilename(String path, String originalName) throws IOException {
		StringBuffer name = new StringBuffer(originalName);
		File file = new File(path, originalName);
		int failSafe = 0;
		// Each collision prefixes another caret, e.g. map.xml, then ^map.xml, then ^^map.xml. The
		// original and names with up to 100 carets are tried before an IOException is thrown.
		while (file.exists()) {
			LoggingManager.info(XMLUtil.class, "Filename collided: " + file.getAbsolutePath());
			name.insert(0, "^");
			file = new File(path, name.toString());

			if (++failSafe > 100)
				throw new IOException("Failsafe reached, failed to add after " + (failSafe - 1) + " tries");
		}
		return file;
	}
	
	public static File refineFilename(File file, String path, String desiredName, final String extension) throws IOException {
		String fileName = file.getName();
		fileName = ripExt(fileName, extension);
		 
		// Only the names are compared, not the directories, so a file whose name already matches
		// is returned as is even if it lives outside path.
		if (fileName.equals(ripExt(desiredName, extension)))
			return file;
		
		return findSafeFilename(path, desiredName);
	}

	private static String ripExt(String text, final String ext) {
		// Cuts at the first occurrence of ext; a text that does not contain ext makes indexOf
		// return -1 and substring throw StringIndexOutOfBoundsException.
		return text.substring(0, text.indexOf(ext));
	}

	// ====================================================================================
	// Legacy java.beans XML decoding
	// ====================================================================================
	private static Object decodeXMLFromStream(InputStream is, boolean exceptionsAreFatal) throws VerificationException {
		String mode = "decoding";
		XMLExceptionListener listener = new XMLExceptionListener(mode);
		XMLDecoder decoder = new XMLDecoder(is, new Object(), listener);
		Object obj = decoder.readObject();
		// With exceptionsAreFatal false, whatever the decoder produced is returned even if the
		// listener recorded errors.
		if (exceptionsAreFatal && listener.isTripped())
			throw new VerificationException("XML is corrupt - if the problem persists contact support");
		return obj;
	}

	/**
	 * Logs each decoder error, with the stack trace only when debug logging is on. It records that
	 * at least one occurred so callers can reject the result afterwards.
	 */
	public static class XMLExceptionListener implements ExceptionListener {
		private final String _mode;

		private volatile boolean _tripped;

		public XMLExceptionListener(String mode) {
			_mode = mode;
			_tripped = false;
		}

		@Override
		public void exceptionThrown(Exception e) {
			String msg = "Error " + _mode + " XML: " + e.getMessage();

			if (LoggingManager.isLoggingEnabled(XMLExceptionListener.class, LoggingManager.DEBUG))
				LoggingManager.warn(XMLExceptionListener.class, msg, e);
			else
				LoggingManager.warn(XMLExceptionListener.class, msg + " (" + e.getClass().getName() + ")");

			_tripped = true;
		}

		public boolean isTripped() {
			return _tripped;
		}
	}

	public static Object legacyDecodeXML(byte[] bytes, boolean exceptionsAreFatal) throws Exception {
		try {
			return XML.fromXML(bytes);
		} catch (Exception e) {
			LoggingManager.warn(XMLUtil.class, "Attempted legacy XML");
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			InputStream is = null;
			try {
				is = bais;
				return XMLUtil.decodeXMLFromStream(is, exceptionsAreFatal);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (Exception e2) {
						LoggingManager.severe(XMLLibrary.class, "Failed to close input stream", e2);
					}
			}
		}
	}
}
