/*
 * Declares the checks the authenticator runs against the game-master's side before a player may
 * log on: refusing a licence, and looking up an alias against the judge, this session's past
 * players and the players connected now.
 */
package com.calsatro.d20.dm.transport;

import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.transport.exceptions.AuthenticationException;

/**
 * What the DMAuthenticator asks of the game-master's side about the players it knows: whether an
 * alias is taken, known or connected, and whether a licence may join.
 */
public interface MasterConnectionListener {

	/**
	 * Called once the authenticator holds this listener.
	 */
	void bridged();

	/**
	 * Refuses a logon whose licence name is missing or already in use from another computer.
	 */
	void authorizeLicenseName(String hostAddress, LogonID logonID) throws AuthenticationException;

	boolean isUsernameUsedByJudge(String username);

	/**
	 * True for a player who has connected during this session, even if no longer connected.
	 */
	boolean isUsernameKnown(String username);

	/**
	 * Unlike isUsernameKnown, this turns false once the player's connection has closed.
	 */
	boolean isUsernameConnected(String username);
}
