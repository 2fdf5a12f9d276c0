/*
 * Swallows every key event delivered to it, whether typed, pressed or released, by consuming it
 * after a trace log, so components that honour consumed events do not act on it.
 */
package com.calsatro.d20.common.event;

import com.evrenix.util.LoggingManager;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import org.apache.logging.log4j.Logger;

public class KeyKiller implements KeyListener {

	private static final Logger lg = LoggingManager.getLogger(KeyKiller.class);

	public KeyKiller() {
	}

	@Override
	public void keyTyped(KeyEvent e) {
		lg.trace("Consuming key: " + e);
		e.consume();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		lg.trace("Consuming key: " + e);
		e.consume();
	}

	@Override
	public void keyPressed(KeyEvent e) {
		lg.trace("Consuming key: " + e);
		e.consume();
	}
}
