/*
 * Alias of its parent that only passes the name through.
 */
package com.sengent.common.threading;

/**
 * The com.sengent name of {@link com.calsatro.common.threading.SafeThread}.
 */
public class SafeThread extends com.calsatro.common.threading.SafeThread {

	public SafeThread(String name) {
		super(name);
	}
}
