/*
 * The final run calls safeRun inside a catch, so overriding safeRun is the only way to change the
 * work.
 */
package com.calsatro.common.threading;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A thread that logs any uncaught Throwable of {@link #safeRun()} instead of letting it escape.
 * Subclasses override safeRun(); by default it runs the Runnable given to the constructor.
 */
public class SafeThread extends Thread {
	private static final Log logger = LogFactory.getLog(SafeThread.class);

	public SafeThread(String name) {
		super(name);
	}

	public SafeThread(String name, Runnable target) {
		super(target, name);
	}

	protected void safeRun() {
		// Thread.run runs the target Runnable, or does nothing when the thread was built with a
		// name only.
		super.run();
	}

	@Override
	public final void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			logger.error("Uncaught Throwable in SafeThread: " + getName(), t);
		}
	}
}
