/*
 * Calls keepAlive on a Swing timer every delay milliseconds, at most maxCount times, then stops
 * itself on the next tick; resetCounter restores the full allowance but does not restart a stopped
 * timer.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import org.apache.logging.log4j.Logger;

public final class KeepAliveTimer {
	private static final Logger lg = LoggingManager.getLogger(KeepAliveTimer.class);

	private final Timer _timer;

	private int _count = 0;

	public KeepAliveTimer(final AdminManagerWRP wrp, final int delay, final int maxCount) {
		_timer = new Timer(delay, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Post-increment compares the old count: with maxCount 2, ticks one and two call
				// keepAlive and tick three stops.
				if (_count++ < maxCount) {
					lg.debug("Keep alive!");
					wrp.keepAlive();
				} else {
					lg.info("Max count reached: " + maxCount);
					stop();
				}
			}
		});
	}

	public void start() {
		lg.debug("Start");
		_timer.start();
	}

	public void stop() {
		lg.debug("Stop");
		_timer.stop();
	}

	public void resetCounter() {
		_count = 0;
	}
}
