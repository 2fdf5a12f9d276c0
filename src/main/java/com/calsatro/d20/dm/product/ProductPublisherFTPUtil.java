/*
 * Checks FTP credentials against the product publishing server. It opens an FTP URL through the
 * JDK's URLConnection and reads the listing to the end. test is the only entry point, and encode
 * makes the user and password fit the URL's user part. Every network failure is logged and then
 * reaches the caller as a UserVisibleException.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * FTP access to the product publishing server. The server's host is a setting, the system property
 * {@value #HOST_PROPERTY}; without it there is no server to publish to.
 */
final class ProductPublisherFTPUtil {

	static final String HOST_PROPERTY = "d20ProductFtpHost";

	private static final int TIMEOUT_MILLIS = 15000;

	private ProductPublisherFTPUtil() {
	}

	/**
	 * Signs in to the server with the credentials and lists its root folder, then disconnects.
	 * 
	 * @throws UserVisibleException if no server is set, it cannot be reached or refuses the
	 *            credentials
	 */
	static void test(String user, String pass, BlockerView blocker) throws UserVisibleException {
		String host = System.getProperty(HOST_PROPERTY);
		// A blank host counts as unset, so the check fails before any network use.
		if (null == host || host.trim().isEmpty())
			throw new UserVisibleException("No product publishing server is configured.");

		if (null != blocker)
			blocker.updateMessage("Connecting to " + host + "...");

		try {
			// The ';type=d' suffix is the FTP URL typecode for a directory listing, which is what
			// this test reads back.
			URL url = new URL("ftp://" + encode(user) + ':' + encode(pass) + '@' + host.trim() + "/;type=d");
			URLConnection connection = url.openConnection();
			// Each wait ends after 15 seconds, so an unreachable server fails the test instead of
			// blocking it.
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			try (InputStream in = connection.getInputStream()) {
				// Reading the listing proves the sign in worked.
				byte[] buffer = new byte[1024];
				while (in.read(buffer) != -1) {
					// drain
				}
			}
			LoggingManager.info(ProductPublisherFTPUtil.class, "FTP test passed for " + user + " on " + host);
		} catch (IOException ioe) {
			LoggingManager.warn(ProductPublisherFTPUtil.class, "FTP test failed for " + user + " on " + host, ioe);
			throw new UserVisibleException("FTP test failed: " + ioe.getMessage(), ioe);
		}
	}

	private static String encode(String text) {
		// URLEncoder writes a space as '+', which is literal in a URL's user part; e.g. 'my pass'
		// becomes 'my+pass' and then 'my%20pass'.
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
