/*
 * Contract for an object that takes a new credentials set with its MD5 and reports the MD5 it
 * holds.
 */
package com.calsatro.res;

public interface CredentialContainer
	{
	void updateCredentials(EncryptedEntityKeyCredentials credentials, String credentialsMD5);

	String getCredentialsMD5();
	}
