/*
 * Alias of its parent that only passes the constructors through.
 */
package com.sengent.common.threading;

/**
 * The com.sengent name of {@link com.calsatro.common.threading.SafeRunnable}.
 */
public abstract class SafeRunnable extends com.calsatro.common.threading.SafeRunnable {

	public SafeRunnable() {
		super();
	}

	/**
	 * Passes the name unchanged to the parent constructor.
	 */
	public SafeRunnable(String name) {
		super(name);
	}
}
