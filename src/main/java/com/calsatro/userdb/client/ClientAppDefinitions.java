/*
 * Describes one launchable app, UserDBClient, and its description for the launcher; the protected
 * constructor limits creation to this package and subclasses.
 */
package com.calsatro.userdb.client;

import com.calsatro.userdb.BasicAppDefinitions;

public class ClientAppDefinitions extends BasicAppDefinitions 
{
	protected ClientAppDefinitions() {}

	/**
	 * Both arrays hold one entry, and entries at the same index pair a class name with its
	 * description.
	 */
	private static final String[] CLIENT_APP_CLASS_NAME = { UserDBClient.class.getName() };
	private static final String[] CLIENT_APP_DESC = { "CalsaTro UserDB Client" };

	@Override
	public final String[] getAppClassNames() {
		return CLIENT_APP_CLASS_NAME;
	}

	@Override
	public final String[] getAppDescriptions() {
		return CLIENT_APP_DESC;
	}
}
