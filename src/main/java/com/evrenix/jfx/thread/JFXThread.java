/*
 * Moves work onto the JavaFX thread three ways: run inline or queue, always queue, or queue and
 * block until done. All three go through runWrap, which logs any Exception instead of throwing it.
 * Two guards throw when called on the wrong thread.
 */
package com.evrenix.jfx.thread;

import com.evrenix.util.LoggingManager;

import java.util.concurrent.CountDownLatch;

import javafx.application.Platform;

import org.apache.logging.log4j.Logger;

/**
 * Runs logic on the JavaFX application thread, the counterpart of SwingSafe for Swing. Exceptions
 * thrown by the logic are logged, not thrown.
 */
public final class JFXThread
{
	private static final Logger lg = LoggingManager.getLogger(JFXThread.class);

	private JFXThread()
	{
	}

	/**
	 * Runs at once when already on the JavaFX thread, otherwise queues it there.
	 */
	@JFXThreadSafe
	public static void runSafe(final Runnable logic)
	{
		// Inline on the JavaFX thread keeps order with the caller's own steps; queued work runs
		// after whatever is already waiting.
		if(Platform.isFxApplicationThread())
			runWrap(logic);
		else
			Platform.runLater(() -> runWrap(logic));
	}

	/**
	 * Always queues it, even from the JavaFX thread.
	 */
	@JFXThreadSafe
	public static void runSafeLater(final Runnable logic)
	{
		Platform.runLater(() -> runWrap(logic));
	}

	/**
	 * Runs it on the JavaFX thread and returns once it has run, or failed. On the JavaFX thread it
	 * runs inline. An interrupt while waiting is logged and ends the wait early.
	 */
	@JFXThreadSafe
	public static void runSafeWait(final Runnable logic)
	{
		// Waiting on the JavaFX thread for queued work would never end, since that thread must run
		// it, so it runs inline.
		if(Platform.isFxApplicationThread())
		{
			runWrap(logic);
			return;
		}

		final CountDownLatch done = new CountDownLatch(1);
		Platform.runLater(() ->
		{
			try
			{
				runWrap(logic);
			}
			finally
			{
				// Counted down in finally so the waiter is released even if an Error escapes
				// runWrap.
				done.countDown();
			}
		});

		try
		{
			done.await();
		}
		catch(InterruptedException ie)
		{
			lg.warn("Interrupted while waiting for: " + logic, ie);
			// Restores the interrupt flag that await cleared so the caller can still see it; the
			// queued logic may still run later.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Runs it on this thread. Null logic does nothing. Only Exception is caught, so Errors still
	 * propagate.
	 */
	public static void runWrap(final Runnable logic)
	{
		if(null == logic)
			return;

		try
		{
			logic.run();
		}
		catch(Exception e)
		{
			// The logic's toString identifies it in the log.
			lg.error("Failed to run: " + logic, e);
		}
	}

	public static void throwIfNotApplicationThread()
	{
		if(!Platform.isFxApplicationThread())
			throw new IllegalStateException("Aborted because this operation must be performed on the JavaFX application thread");
	}

	public static void throwIfApplicationThread()
	{
		if(Platform.isFxApplicationThread())
			throw new IllegalStateException("Aborted because this operation must NOT be performed on the JavaFX application thread");
	}
}
