/*
 * Runs work on the Swing event dispatch thread: inline when the caller is already on it, otherwise
 * through invokeLater or invokeAndWait. Plain Runnables are wrapped by wrapRun so their exceptions
 * are logged instead of escaping, while SafeRunnable instances are passed through as they are. The
 * component helpers all block until the change is done by going through runWait. The pause helpers
 * are meant for worker threads, so they do not stall the UI.
 */
package com.calsatro.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.logging.log4j.Logger;

public class SwingSafe {

	private static final Logger lg = LoggingManager.getLogger(SwingSafe.class);

	public static void runSafe(Runnable logic) {
		if (SwingUtilities.isEventDispatchThread()) {
			runWrap(logic);
		} else {
			SwingUtilities.invokeLater(wrapRun(logic));
		}
	}

	/**
	 * Null logic is ignored; only Exception is caught and logged, so an Error still propagates.
	 */
	public static void runWrap(Runnable logic) {
		if (null == logic)
			return;

		try {
			logic.run();
		} catch (Exception e) {
			lg.error("Failed to run: " + logic, e);
		}
	}

	public static void runSafeWait(Runnable logic) {
		if (SwingUtilities.isEventDispatchThread()) {
			runWrap(logic);
		} else {
			try {
				// An interruption, or a failure inside logic that surfaces through invokeAndWait,
				// is logged here and not rethrown to the caller.
				SwingUtilities.invokeAndWait(wrapRun(logic));
			} catch (Exception e) {
				lg.error("Failed to wait", e);
			}
		}
	}

	public static Runnable wrapRun(Runnable logic) {
		if (logic instanceof SafeRunnable)
			return logic;
		else
			return () -> runWrap(logic);
	}

	/**
	 * On the event thread, wait runs logic inline because invokeAndWait cannot be called from that
	 * thread, while no-wait still queues it, unlike runSafe, which runs it at once.
	 */
	public static void run(final SafeRunnable logic, boolean wait) {
		if (SwingUtilities.isEventDispatchThread()) {
			if (wait) {
				logic.run();
			} else {
				SwingUtilities.invokeLater(logic);
			}
		} else {
			if (!wait) {
				SwingUtilities.invokeLater(logic);
			} else {
				try {
					SwingUtilities.invokeAndWait(logic);
				} catch (Exception e) {
					lg.error("Unexpected exception while waiting in swingSafe()", e);
				}
			}
		}
	}

	public static void runLater(SafeRunnable logic) {
		run(logic, false);
	}

	public static void runWait(SafeRunnable logic) {
		run(logic, true);
	}

	/**
	 * A one-shot Swing Timer fires on the event thread after delay milliseconds and then queues
	 * logic again through runLater, so logic runs one event turn after the timer fires.
	 */
	public static void runSoon(final SafeRunnable logic, int delay) {
		class DelayAction implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent e) {
				SwingSafe.runLater(logic);
			}
		}
		Timer timer = new Timer(0, new DelayAction());
		timer.setInitialDelay(delay);
		timer.setRepeats(false);
		timer.start();
	}

	public static void throwIfNotEventThread() {
		if (!SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Aborted because this operation must be performed in the Event thread");
	}

	public static void throwIfEventThread() {
		if (SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Aborted because this operation must NOT be performed in the Event thread");
	}

	public static void requestFocus(final JComponent comp) {
		SafeRunnable logic = new SafeRunnable("requestFocus( JComponent )") {
			@Override
			protected void safeRun() {
				comp.requestFocus();
			}
		};
		runWait(logic);
	}

	public static void requestFocusInWindow(final JComponent comp) {
		SafeRunnable logic = new SafeRunnable("requestFocusInWindow( JComponent )") {
			@Override
			protected void safeRun() {
				comp.requestFocusInWindow();
			}
		};
		runWait(logic);
	}

	public static void setEnabled(final JComponent comp, final boolean enabled) {
		SafeRunnable logic = new SafeRunnable("setEnabled( JComponent, boolean )") {
			@Override
			protected void safeRun() {
				comp.setEnabled(enabled);
			}
		};
		runWait(logic);
	}

	public static void setText(final JLabel label, final String text) {
		SafeRunnable logic = new SafeRunnable("setText( JLabel, String )") {
			@Override
			protected void safeRun() {
				label.setText(text);
			}
		};
		runWait(logic);
	}

	public static void doClick(final AbstractButton button) {
		SafeRunnable logic = new SafeRunnable("doClick( AbstractButton )") {
			@Override
			protected void safeRun() {
				button.doClick();
			}
		};
		runWait(logic);
	}

	public static void disposeWindowAncestor(final Component comp) {
		SafeRunnable logic = new SafeRunnable("disposeWindowAncestor( JComponent )") {
			@Override
			protected void safeRun() {
				Window win;
				if (comp instanceof Window) {
					win = (Window) comp;
				} else {
					// For a component that is not a window, its nearest window ancestor is
					// disposed; a component not inside any window leaves nothing to do.
					win = SwingUtilities.getWindowAncestor(comp);
				}

				if (null != win) {
					win.dispose();
				}
			}
		};
		runWait(logic);
	}

	public static void providePause(long pause) {
		// An interrupt ends the pause early and is only logged.
		try {
			Thread.sleep(pause);
		} catch (InterruptedException ie) {
			lg.warn("Interrupted", ie);
		}
	}

	public static void provideMinimumPause(long referenceTime, long minPause) {
		// Sleeping on the event thread would freeze the UI, so callers must be on another thread.
		// Example: with referenceTime 1000 ms ago and minPause 1500, it sleeps 500 ms; with
		// referenceTime 2000 ms ago, it does not sleep.
		throwIfEventThread();

		long delta = System.currentTimeMillis() - referenceTime;
		if (delta < minPause)
			providePause(minPause - delta);
	}

	public static MinPause minPause(long minPause) {
		return new MinPause(minPause);
	}

	public static String formatTimeDelta(String title, long referenceTime) {
		StringBuilder msg = new StringBuilder("Elapsed time ");
		msg.append(title).append(": ");
		// Appends the elapsed milliseconds, so title load with 250 ms elapsed gives Elapsed time
		// load: 250.
		long delta = System.currentTimeMillis() - referenceTime;
		msg.append(delta);
		return msg.toString();
	}
}
