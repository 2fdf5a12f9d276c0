/*
 * Serializable holder for logon details: license name, username, password hash and client version.
 * The constructor takes the version last, which differs from the field order. Only the username
 * can change after construction. toString returns just the username, so printing the object shows
 * no hash.
 */
package com.calsatro.d20.common.transport;

import java.io.Serializable;

public class LogonID implements Serializable
{
	private static final long serialVersionUID = 5329511888413076743L;
	private String _clientVersion;
	private String _username;
	private String _passwordHash;
	private String _licenseName;

	public LogonID(String licenseName, String username, String passwordHash, String version)
	{
		this._clientVersion = version;
		this._licenseName = licenseName;
		this._username = username;
		this._passwordHash = passwordHash;
	}

	public String getClientVersion()
	{
		return this._clientVersion;
	}

	public String getLicenseName()
	{
		return this._licenseName;
	}

	public String getUsername()
	{
		return this._username;
	}

	public void setUsername(String username)
	{
		this._username = username;
	}

	public String getPasswordHash()
	{
		return this._passwordHash;
	}

	@Override
	public String toString()
	{
		return this._username;
	}
}
