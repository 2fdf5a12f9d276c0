/*
 * Static string helpers for building URL path parts, plus helpers that fetch a URL as text and
 * serialize a DOM document. Both the fetch and the serialize helpers wrap any failure in a
 * UserVisibleException.
 */
package com.ralvavia.plugin.api.srd;

import com.evrenix.util.LoggingManager;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

public class SRDPluginUtil {
	
	private static final Logger lg = LoggingManager.getLogger(SRDPluginUtil.class);

	private SRDPluginUtil() {
	}

	/**
	 * Lowercases the text, then prefixes its first letter and a slash to the dashed form, so Magic
	 * Missile becomes m/magic-missile. An empty string throws on charAt(0).
	 */
	public static String replaceSpaceWithDash(String text) {
		text = text.toLowerCase();
		StringBuilder term = new StringBuilder();
		char firstLetter = text.charAt(0);
		text = text.replace(' ', '-');
		term.append(firstLetter).append('/').append(text);
		return term.toString();
	}

	/**
	 * Lowercases the text, drops each space and uppercases the letter after it, so Magic Missile
	 * becomes magicMissile. Runs of spaces act as one, a trailing space is simply dropped, and an
	 * empty string throws.
	 */
	public static String replaceWithCamelCase(String text) {
		text = text.toLowerCase();
		StringBuilder term = new StringBuilder();
		char firstLetter = text.charAt(0);

		term.append(firstLetter);

		boolean goCap = false;

		int len = text.length();
		for (int i = 1; i < len; i++) {
			char letter = text.charAt(i);

			if (letter == ' ') {
				goCap = true;
			} else {
				term.append(goCap ? Character.toUpperCase(letter) : letter);
				goCap = false;
			}
		}

		return term.toString();
	}

	/**
	 * Reads the whole response line by line with the platform default charset and ends every line
	 * with the platform separator, so the original line endings are not kept. Any failure, from a
	 * malformed URL to an I/O error, becomes a UserVisibleException, and the reader is closed in
	 * every case.
	 */
	public static String readURL(String url) throws UserVisibleException {
		BufferedReader in = null;

		try {
			URL address = new URL(url);
			in = new BufferedReader(new InputStreamReader(address.openStream()));

			StringBuilder out = new StringBuilder();

			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				out.append(inputLine).append(System.lineSeparator());
			}

			String result = out.toString();
			lg.trace("URL:\n" + url + " ->\n" + result);
			return result;
		} catch (Exception e) {
			throw new UserVisibleException("Failed to read: " + url, e);
		} finally {
			if (null != in)
				try {
					in.close();
				} catch (Exception e) {
					lg.warn("Failed to close reader", e);
				}
		}
	}

	/**
	 * Serializes the DOM as indented XML with a declaration, UTF-8 and a four-space indent, which
	 * the indent-amount property applies under the JDK's Apache-based transformer.
	 */
	public static String extractHTML(Document doc) throws UserVisibleException {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			StringWriter sw = null;
			try {
				sw = new StringWriter();
				transformer.transform(new DOMSource(doc), new StreamResult(sw));
				String html = sw.getBuffer().toString();
				lg.trace("Extracted:\n" + html);
				return html;

			} finally {
				if (null != sw)
					try {
						sw.close();
					} catch (Exception e) {
						lg.warn("Failed to close sw");
					}
			}
		} catch (Exception e) {
			throw new UserVisibleException("Failed to get HTML from document", e);
		}
	}
}
