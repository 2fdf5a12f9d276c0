package com.evrenix.jfx.thread;

/**
 * A Runnable whose work, in safeRun, cannot throw out of run: the calsatro SafeRunnable under
 * the name the JavaFX code uses.
 */
public abstract class SafeRunnable extends com.calsatro.common.threading.SafeRunnable
{
}
