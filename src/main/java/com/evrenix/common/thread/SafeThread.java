/*
 * Thread base whose run() is final and calls the overridable safeRun() inside a catch of
 * Throwable. Anything thrown is logged with the thread name instead of escaping the thread. By
 * default safeRun() runs the Runnable target given to the constructor, or does nothing if there is
 * none. Constructors set the priority and fall back to the default when none is given or the given
 * one is out of range.
 */
package com.evrenix.common.thread;

import com.evrenix.util.LoggingManager;

import org.apache.logging.log4j.Logger;

/**
 * A thread that logs any uncaught {@link Throwable} instead of letting it escape.
 * */
public class SafeThread extends Thread {

    private static final Logger lg = LoggingManager.getLogger(SafeThread.class);

    /**
     * The priority used when none or an invalid one is given.
     */
    private static final int _defaultPriority = Thread.NORM_PRIORITY;
    public static int getDefaultPriority() {
        return _defaultPriority;
    }
    /**
     * With NORM_PRIORITY at 5, these are 7 and 6.
     */
    public static final int PRIORITY_SEVEN = (_defaultPriority) + 2;
    public static final int PRIORITY_SIX =   (_defaultPriority) + 1;

    protected SafeThread(String name) {
        super(name);

        setDefaultPriority();
    }

    protected SafeThread(String name, int priority) {
        super(name);

        // The accepted range is 1 to 10; for example, 0 or 11 falls back to 5.
        if (priority <= Thread.MAX_PRIORITY && priority >= Thread.MIN_PRIORITY) {
            setPriority(priority);
        } else {
            setDefaultPriority();
        }
    }

    protected SafeThread(String name, Runnable target, int priority) {
        super(target, name);

        if (priority <= Thread.MAX_PRIORITY && priority >= Thread.MIN_PRIORITY) {
            setPriority(priority);
        } else {
            setDefaultPriority();
        }
    }

    public SafeThread(String name, Runnable runnable) {
        super(runnable, name);

        setDefaultPriority();
    }

    private void setDefaultPriority() {
        this.setPriority(_defaultPriority);
    }

    void safeRun() {
        super.run();
    }

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            final String msg = "Uncaught Exception caught in SafeThread. Thread Name: " + this.getName();
            final Exception e = new Exception(msg, t);
            lg.error(msg, e);
        }
    }
}
