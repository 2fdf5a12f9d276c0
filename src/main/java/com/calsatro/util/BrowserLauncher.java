/*
 * Opens a file or address in the default browser, trying the AWT Desktop browse action first and
 * otherwise starting the platform's opener command. Every failure, including a malformed address,
 * comes out as BrowserNotAvailbleException, so callers handle one type.
 */
package com.calsatro.util;

import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

/**
 * Opens pages in the user's default web browser.
 */
public class BrowserLauncher {

	private BrowserLauncher() {}

	public static void openURL(File file) throws BrowserNotAvailbleException {
		openURI(file.toURI());
	}

	public static void openURL(String url) throws BrowserNotAvailbleException {
		try {
			openURI(new URI(url));
		} catch (java.net.URISyntaxException use) {
			throw new BrowserNotAvailbleException("Unable to open the address: " + url, use);
		}
	}

	/**
	 * Uses the desktop's browse action, or else the system's own opener command.
	 */
	private static void openURI(URI uri) throws BrowserNotAvailbleException {
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(uri);
				return;
			}
			// The empty default keeps toLowerCase from failing when os.name is missing, and such a
			// system falls through to xdg-open.
			String os = System.getProperty("os.name", "").toLowerCase();
			String[] command;
			if (os.contains("win"))
				command = new String[] { "rundll32", "url.dll,FileProtocolHandler", uri.toString() };
			else if (os.contains("mac"))
				command = new String[] { "open", uri.toString() };
			else
				command = new String[] { "xdg-open", uri.toString() };
			// Only starts the process and does not wait for its exit status, so a command that
			// launches but then fails is not reported.
			new ProcessBuilder(command).start();
		} catch (Exception e) {
			throw new BrowserNotAvailbleException("Unable to launch a web browser for: " + uri, e);
		}
	}

	/**
	 * No web browser could be started.
	 */
	public static class BrowserNotAvailbleException extends UserVisibleException {
		private static final long serialVersionUID = -5312298270414867093L;

		public BrowserNotAvailbleException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
