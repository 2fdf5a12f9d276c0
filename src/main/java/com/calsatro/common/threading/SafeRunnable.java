/*
 * Subclasses put their work in safeRun; the final run wraps it, so a Runnable handed to an
 * executor or the event queue only logs its failures.
 */
package com.calsatro.common.threading;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Runnable whose work, {@link #safeRun()}, cannot end the calling thread (such as the Swing
 * event thread) with an uncaught Throwable: the Throwable is logged with the runnable's name.
 */
public abstract class SafeRunnable implements Runnable {
	private static final Log logger = LogFactory.getLog(SafeRunnable.class);

	private final String _name;

	public SafeRunnable() {
		this(null);
	}

	public SafeRunnable(String name) {
		_name = name;
	}

	protected abstract void safeRun();

	public final void run() {
		try {
			safeRun();
		} catch (Throwable t) {
			// Without a name, the log shows the class name, e.g. the generated name of an
			// anonymous subclass.
			logger.error("Uncaught Throwable in SafeRunnable: " + (_name == null ? getClass().getName() : _name), t);
		}
	}
}
