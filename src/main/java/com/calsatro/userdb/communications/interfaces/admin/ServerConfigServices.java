/*
 * Holds the administrator's switch that turns new-user registration on or off; AdminTransport
 * extends it.
 */
package com.calsatro.userdb.communications.interfaces.admin;

import com.calsatro.transport2.common.exceptions.TransportException;

/**
 * Server settings an administrator may change.
 */
public interface ServerConfigServices {

	void setRegistrationEnabled(boolean enabled) throws TransportException;
}
