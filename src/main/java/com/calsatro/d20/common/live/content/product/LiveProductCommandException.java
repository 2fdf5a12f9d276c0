/*
 * A user-visible error whose message is prefixed with the user record's string form and a colon,
 * so the message names the affected user.
 */
package com.calsatro.d20.common.live.content.product;

import com.calsatro.d20.common.live.content.license.UserRecord;
import com.sengent.common.control.exception.UserVisibleException;

public class LiveProductCommandException extends UserVisibleException {

	public LiveProductCommandException(UserRecord forUser, String msg) {
		super(forUser.toString()+": "+msg);
	}
}
