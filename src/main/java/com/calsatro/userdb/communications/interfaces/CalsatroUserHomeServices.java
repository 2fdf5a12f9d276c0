/*
 * Declares the calls a signed-in client can make on its own account: reading and updating details,
 * changing the password, reading role ids, and reading, saving and validating the partner-store
 * token. Transport extends it. Every call can fail with a TransportException. The detail update
 * and the password change can also fail with their unchecked refusal exceptions, whose messages go
 * to the user.
 */
package com.calsatro.userdb.communications.interfaces;

import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.userdb.communications.exceptions.ChangePasswordException;
import com.calsatro.userdb.communications.exceptions.UserDetailsException;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;
import com.calsatro.userdb.communications.messages.CalsatroUserDetails;
import com.calsatro.userdb.communications.messages.CalsatroUserPaizoDetails;

/**
 * What a signed-in user may do with the own account.
 */
public interface CalsatroUserHomeServices {

	CalsatroUserDetails getUserDetails() throws TransportException;

	void updateUserDetails(CalsatroUserDetails userDetails) throws TransportException, UserDetailsException;

	/**
	 * Both passwords are encoded with Credentials.encodePassword.
	 */
	void changePassword(String encodedCurrentPassword, String encodedNewPassword) throws TransportException, ChangePasswordException;

	CalsatroUserAuthorizations getUserAuthorizations() throws TransportException;

	CalsatroUserPaizoDetails getPaizoDetails() throws TransportException;

	void savePaizoDetails(String authToken) throws TransportException;

	String validatePaizoAuthToken() throws TransportException;
}
