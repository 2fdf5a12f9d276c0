/*
 * Base of every handshake message, stamped with the sender's clock when it is built. Subclass
 * getters call validateTimestamp, which throws once the receiver's clock is more than fifteen
 * minutes past the stamp.
 */
package com.calsatro.transport2.common.handshake;

import com.calsatro.transport2.common.exceptions.AuthenticationException;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class Handshake implements Serializable {
	protected static final long EXPIRY = 1000 * 60 * 15; // 15 min;

	/**
	 * Set on the sender and serialized with the message.
	 */
	protected long _timestamp = System.currentTimeMillis();

	Handshake() {
	}

	public void validateTimestamp() throws AuthenticationException {
		long now = System.currentTimeMillis();
		// For example, a difference of 900001 ms exceeds 900000 and throws. A stamp ahead of the
		// receiver's clock gives a negative difference and passes.
		if ((now - _timestamp) > EXPIRY) {
			DateFormat df = SimpleDateFormat.getDateTimeInstance();
			throw new AuthenticationException("Handshake Request msg has expired. Handshake created at " + df.format(new Date(_timestamp)) + " client time. The server's current time is: " + df.format(new Date(now)) + ".  Too much time has elapsed since the request was created.  Please make sure your clock is set to the proper time.");
		}
	}
}
