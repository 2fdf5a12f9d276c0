/*
 * Immutable license row parsed from one line of server response text by extractRecord; isTrial and
 * isPlayer classify it from the parsed expiry text and guest count.
 */
package com.calsatro.d20.common.live.content.license;

import com.evrenix.util.LoggingManager;

import org.apache.logging.log4j.Logger;

public final class LicenseRecord {
	private static final Logger lg = LoggingManager.getLogger(LicenseRecord.class);
	private static final String ID = "ID: ";
	private static final String NUM_GUESTS = "numGuests: ";
	private static final String EXPIRE = "expire: ";
	private static final String EXPIRED = "(*Expired)";
	
	protected final long _licenseID;
	protected final int _numGuests;
	protected final String _expires;
	
	private LicenseRecord(long licenseID, int numGuests, String expires) {
		_licenseID = licenseID;
		_numGuests = numGuests;
		_expires = expires;
	}
	
	public boolean isTrial() {
		// Any expiry text other than the exact "Never expires" marks a trial.
		return ! "Never expires".equals(_expires);
	}
	
	public boolean isPlayer() {
		return _numGuests == 0;
	}
	
	/**
	 * Example: "[ID: 42] numGuests: 3, expire: Never expires" yields ID 42, 3 guests and "Never
	 * expires"; without a numGuests part the count stays 0, which isPlayer reads as a player
	 * license.
	 */
	static LicenseRecord extractRecord(String input) {
		lg.debug("Extracting record from: " + input);
		int i = input.indexOf(ID);
		int j = input.indexOf(']');
		long licenseID = Long.parseLong(input.substring(i + ID.length(), j).trim());
		
		int numGuests = 0;
		i = input.indexOf(NUM_GUESTS);
		if( i > -1 ) {
			// Cutting the input here makes the later expire search look only after the guest
			// count.
			input = input.substring(i + NUM_GUESTS.length());
			j = input.indexOf(',');
			numGuests = Integer.parseInt(input.substring(0, j));
		}
		
		i = input.indexOf(EXPIRE);
		String expires = input.substring(i + EXPIRE.length()).trim();
		
		return new LicenseRecord(licenseID, numGuests, expires);
	}

	public long getLicenseID() {
		return _licenseID;
	}

	public int getNumGuests() {
		return _numGuests;
	}

	public String getExpires() {
		return _expires;
	}
}
