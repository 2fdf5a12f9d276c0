/*
 * Declares the calls the server accepts before sign-in; the test GUI reaches them through
 * TransportClient.accessServerStub. A logon with createCookie set yields a cookie that autoLogon
 * can later take in place of credentials.
 */
package com.calsatro.userdb.communications.transport;

import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.handshake.Credentials;
import com.calsatro.userdb.communications.exceptions.RegistrationException;
import com.calsatro.userdb.communications.messages.CalsatroUserDetails;
import com.calsatro.userdb.communications.messages.CalsatroUserHomeUpdate;

/**
 * Calls open to a client that has not signed in: reach the server, register, sign in and out.
 */
public interface AnonymousTransport {

	boolean ping() throws TransportException;

	boolean isRegistrationEnabled() throws TransportException;

	void registerUser(Credentials credentials, CalsatroUserDetails userInfo) throws TransportException, RegistrationException;

	/**
	 * When createCookie is set, the update carries a cookie for a later autoLogon.
	 */
	CalsatroUserHomeUpdate logon(Credentials credentials, boolean createCookie) throws TransportException;

	CalsatroUserHomeUpdate autoLogon(String cookie) throws TransportException;

	/**
	 * Declares no checked exceptions, so callers need not catch TransportException here.
	 */
	void logoff();
}
