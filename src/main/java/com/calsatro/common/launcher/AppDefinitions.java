/*
 * GenericApp.appMain looks up an app's class name here and uses its index for the description.
 */
package com.calsatro.common.launcher;

/**
 * What a launcher needs to know about the apps it can start.
 */
public interface AppDefinitions {
	String getVersion();

	/**
	 * Parallel to {@link #getAppDescriptions()}: entry i describes class i.
	 */
	String[] getAppClassNames();

	String[] getAppDescriptions();
}
