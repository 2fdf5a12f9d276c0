/*
 * Polls the gold balance on a background thread every 30 seconds and hands each value to a
 * consumer. The start request checks and creates the updater inside a JFXThread.runSafe task, so a
 * second start only logs. Stopping sets a shared flag that the loop checks after each sleep, so
 * the thread exits within one sleep period and skips the pending update.
 */
package com.calsatro.d20.dm.dlc.jfx;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.control.event.ProgressAdapter;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.d20.dm.dlc.LiveCoupling;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

public class GoldWatcher {
	private static final Logger lg = LoggingManager.getLogger(GoldWatcher.class);
	private GoldUpdater _updater = null;
	/**
	 * This flag is shared between the caller of stop and the updater thread. It is never reset and
	 * _updater stays set, so a stopped watcher cannot be started again.
	 */
	private final AtomicBoolean _stopped = new AtomicBoolean(false);
	private final Consumer<Integer> _goldConsumer;
	private final LiveCoupling _lc;
	private final JComponent _anchor;

	public GoldWatcher(LiveCoupling lc, Consumer<Integer> goldConsumer, JComponent anchor) {
		_goldConsumer = goldConsumer;
		_anchor = anchor;
		_lc = lc;
	}

	public void startWatchingGold() {
		JFXThread.runSafe(() -> {
			if (null == _updater) {
				_updater = new GoldUpdater();
				new SafeThread("GoldUpdater", _updater).start();
			} else {
				lg.trace("Already watching gold");
			}
		});
	}

	private class GoldUpdater extends ProgressAdapter implements Runnable {
		@Override
		public void run() {
			lg.debug("Gold Updater started");
			while (!_stopped.get()) {
				try {
					Thread.sleep(60_000 / 2); // 30,000 ms, i.e. every 30 sec
				} catch (InterruptedException ie) {
					lg.error("Failed to sleep");
				}
				if (!_stopped.get()) updateGold();
			}
			lg.debug("Gold Updater stopped");
		}

		private void updateGold() {
			lg.debug("Updating gold");
			// The balance read and the consumer call run inside the coupling's transaction, with
			// this updater passed as its progress adapter. Any failure is logged, and the next
			// poll tries again.
			_lc.transact(_anchor, this, live -> {
				try {
					int goldBalance = live.peekGold().getGoldBalance();
					lg.debug("Gold balance: " + goldBalance);
					_goldConsumer.accept(goldBalance);
				} catch (Exception e) {
					lg.error("Failed to get gold balance", e);
				}
			});
		}
	}

	public void stop() {
		lg.debug("Stopping");
		_stopped.set(true);
	}
}
