/*
 * Ties a Stoppable to a Thread it builds itself: the constructor builds the thread, startThread
 * starts it, and that thread calls this object's run. shutDownAndJoin signals death through
 * Stoppable and waits; reset builds a new thread once the old one has ended.
 */
package com.calsatro.common.threading;

import com.calsatro.common.util.Stoppable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Runnable with its own thread and stop flag: subclasses loop in run() while
 * {@link #stillAlive()}, and {@link #shutDownAndJoin(long)} stops them from outside.
 */
public abstract class StoppableRunnable extends Stoppable implements Runnable {
	private static final Log logger = LogFactory.getLog(StoppableRunnable.class);

	private final String _name;
	private final boolean _daemon;
	private Thread _thread;

	public StoppableRunnable(String name) {
		this(name, false);
	}

	public StoppableRunnable(String name, boolean daemon) {
		_name = name;
		_daemon = daemon;
		// Built in the constructor, so getThread never answers null.
		_thread = buildThread();
	}

	private Thread buildThread() {
		Thread t = new Thread(_name) {
			@Override
			public void run() {
				try {
					// Qualified because a plain run() here would call this Thread's own run and
					// recurse.
					StoppableRunnable.this.run();
				} catch (Throwable th) {
					// A Throwable escaping run is logged, and the thread then ends normally.
					logger.error("Uncaught Throwable in thread: " + getName(), th);
				}
			}
		};
		// A daemon thread does not keep the JVM running.
		t.setDaemon(_daemon);
		return t;
	}

	/**
	 * The thread that runs this; not started until {@link #startThread()}.
	 */
	protected final Thread getThread() {
		return _thread;
	}

	public void startThread() {
		_thread.start();
	}

	/**
	 * Signals death and waits up to millis for the thread to end.
	 *
	 * @throws IllegalStateException if the thread is still running after millis
	 */
	public void shutDownAndJoin(long millis) throws InterruptedException {
		signalDeath();
		// Called on its own thread, this only signals: a thread joining itself would wait the
		// whole millis and then throw.
		if (_thread == Thread.currentThread())
			return;
		// A millis of 0 waits until the thread ends.
		_thread.join(millis);
		if (_thread.isAlive())
			throw new IllegalStateException("Thread '" + _thread.getName() + "' did not stop within " + millis + " ms");
	}

	/**
	 * Clears the death signal and prepares a fresh thread, so a stopped task can be started again.
	 *
	 * @throws IllegalStateException if the previous thread is still running
	 */
	protected void reset() {
		if (_thread.isAlive())
			throw new IllegalStateException("Thread '" + _thread.getName() + "' is still running");
		revive();
		// A Thread can be started only once, so a restart needs a new one, which must still be
		// started with startThread.
		_thread = buildThread();
	}
}
