/*
 * Runs work() on a background thread while the panel shows a blocking veil. run queues the block
 * on the event thread, calls work() if the task is still alive, and queues the unblock in a
 * finally block. Both steps go through invokeLater in order, so the unblock always follows the
 * block, even when work() ends at once.
 */
package com.sengent.jadvanced.blockable;

import com.evrenix.util.LoggingManager;
import com.sengent.common.threading.StoppableRunnable;

import javax.swing.SwingUtilities;

/**
 * Runs work() on its own thread once startThread() is called. The panel is blocked with the
 * banner while work() runs and unblocked afterwards, even when work() throws.
 */
public abstract class BlockingTask extends StoppableRunnable {
	private final String _banner;
	private final BlockablePanel _blockable;
	private final boolean _stoppable;

	public BlockingTask(String taskName, String banner, BlockablePanel blockable, boolean stoppable) {
		super(taskName);
		// Checked here because a null panel would otherwise fail only later, on the event thread.
		if (blockable == null)
			throw new IllegalArgumentException("blockable can't be null");

		_banner = banner;
		_blockable = blockable;
		_stoppable = stoppable;
	}

	/**
	 * Only reports the flag passed to the constructor. Nothing in this class acts on it.
	 */
	public boolean isStoppable() {
		return _stoppable;
	}

	/**
	 * Final, so subclasses cannot bypass the block and unblock steps.
	 */
	public final void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_blockable.setBanner(_banner);
				_blockable.startBlocking();
			}
		});

		try {
			// When stillAlive() returns false, work() is skipped, but the panel is still blocked
			// and then unblocked.
			if (stillAlive())
				work();
		} catch (Throwable t) {
			// Every Throwable is logged and then swallowed, so the thread ends normally.
			LoggingManager.severe(BlockingTask.class, "Unexpected exception: ", t);
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					_blockable.stopBlocking();
				}
			});
		}
	}

	protected abstract void work();
}
