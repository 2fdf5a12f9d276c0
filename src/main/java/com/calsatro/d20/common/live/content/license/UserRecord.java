/*
 * Turns an admin lookup report into UserRecords. extractRecords walks the report line by line: a
 * user line starts a new record, and each license or product line is attached to the latest
 * record. All other lines are skipped. The lists of licenses and products are filled only during
 * parsing, and the getters return the records' own lists, not copies.
 */
package com.calsatro.d20.common.live.content.license;

import com.evrenix.util.LoggingManager;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * One user as the admin lookup commands ("luu", "lue") report it, with the user's licenses and
 * products. The report has a line per item, each user's block starting with its user line:
 * <pre>
 * User [ID: 17] username: bob, email: bob@example.com
 *   License [ID: 42] numGuests: 4, expire: Never expires
 *   Product [ID: 7] name: Dungeon Tiles, purchased: 2019-05-01
 * </pre>
 */
public final class UserRecord {
	private static final Logger lg = LoggingManager.getLogger(UserRecord.class);
	private static final String USER = "User";
	private static final String LICENSE = "License";
	private static final String PRODUCT = "Product";
	private static final String ID = "ID: ";
	private static final String USERNAME = "username: ";
	private static final String EMAIL = "email: ";

	/**
	 * The lookup matched nobody.
	 */
	public static final class NoUsersMatchException extends UserVisibleException {
		NoUsersMatchException(String message) {
			super(message);
		}
	}

	final long _userID;
	final String _username;
	final String _email;
	private final List<LicenseRecord> _licenses = new ArrayList<LicenseRecord>();
	private final List<ProductRecord> _products = new ArrayList<ProductRecord>();

	private UserRecord(long userID, String username, String email) {
		_userID = userID;
		_username = username;
		_email = email;
	}

	/**
	 * Every user in the report, in its order. A report without a user line throws
	 * NoUsersMatchException (its text as the message); a line that can't be read throws
	 * UserVisibleException.
	 */
	static List<UserRecord> extractRecords(String response) throws UserVisibleException {
		final List<UserRecord> records = new ArrayList<UserRecord>();
		UserRecord current = null;
		// Splits on "\n" or "\r\n", and each line is trimmed, so indentation in the report does
		// not matter.
		for (String raw : response.split("\\r?\\n")) {
			final String line = raw.trim();
			try {
				// Any line beginning with "User" counts as a user line. License and Product lines
				// that come before the first user line are skipped, because current is still null.
				if (line.startsWith(USER)) {
					current = extractUser(line);
					records.add(current);
				} else if (null != current && line.startsWith(LICENSE)) {
					current._licenses.add(LicenseRecord.extractRecord(line));
				} else if (null != current && line.startsWith(PRODUCT)) {
					current._products.add(ProductRecord.extractRecord(line));
				}
			} catch (RuntimeException re) {
				lg.warn("Unreadable line: " + line, re);
				throw new UserVisibleException("Unable to read the server's report at: " + line, re);
			}
		}

		if (records.isEmpty())
			throw new NoUsersMatchException(response.trim().isEmpty() ? "No users match." : response.trim());
		return records;
	}

	/**
	 * For example "User [ID: 17] username: bob, email: bob@example.com".
	 */
	private static UserRecord extractUser(String line) {
		final long id = Long.parseLong(line.substring(line.indexOf(ID) + ID.length(), line.indexOf(']')).trim());
		final int u = line.indexOf(USERNAME);
		final int e = line.indexOf(EMAIL);
		// The username ends at the last comma before "email: ", so a username containing a comma
		// is kept whole. The email is the rest of the line. For the sample line this gives ID 17
		// and username "bob".
		final String username = line.substring(u + USERNAME.length(), line.lastIndexOf(',', e)).trim();
		final String email = line.substring(e + EMAIL.length()).trim();
		return new UserRecord(id, username, email);
	}

	public long getUserID() {
		return _userID;
	}

	public String getUsername() {
		return _username;
	}

	public List<LicenseRecord> getLicenses() {
		return _licenses;
	}

	public List<ProductRecord> getProducts() {
		return _products;
	}

	@Override
	public String toString() {
		// E.g. "bob (17)".
		return _username + " (" + _userID + ")";
	}
}
