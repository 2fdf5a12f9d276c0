/*
 * Holds platform settings as constants and cannot be instantiated.
 */
package com.sengent.common;

/**
 * Settings of the platform the program runs on.
 */
public class Configuration {

	/**
	 * The line separator of this platform.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");

	/**
	 * The private constructor stops instances from being created, since every member is static.
	 */
	private Configuration() {}
}
