/*
 * Registered as a window listener on a leading window, it passes three of that window's events on
 * to the mimic it holds.
 */
package com.sengent.jadvanced.event;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Makes a stand-in window follow the window it listens to: closing disposes it, and iconifying
 * and restoring carry over when it is a frame.
 */
public class WindowMimicAdapter extends WindowAdapter {
	private final Window _mimic;

	public WindowMimicAdapter(Window mimic) {
		_mimic = mimic;
	}

	@Override
	public void windowClosed(WindowEvent we) {
		// Runs when the leader has been disposed, not when the user merely asks to close it.
		_mimic.dispose();
	}

	@Override
	public void windowIconified(WindowEvent we) {
		// A mimic that is not a Frame, such as a dialog, has no iconified state and is left as it
		// is.
		if (_mimic instanceof Frame)
			((Frame) _mimic).setState(Frame.ICONIFIED);
	}

	@Override
	public void windowDeiconified(WindowEvent we) {
		if (_mimic instanceof Frame)
			((Frame) _mimic).setState(Frame.NORMAL);
	}
}
