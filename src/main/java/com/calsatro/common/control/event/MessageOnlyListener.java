/*
 * Forwards only messages to a parent listener and drops progress percentages, including the one in
 * the combined update.
 */
package com.calsatro.common.control.event;

public class MessageOnlyListener implements ProgressListener {

	private ProgressListener _parentListener;

	public MessageOnlyListener(ProgressListener parentListener) {
		_parentListener = parentListener;
	}

	@Override
	public void updateMessage(String message) {
		_parentListener.updateMessage(message);
	}

	@Override
	public void updateProgress(float percentComplete) {
		// absorb update progress
	}

	@Override
	public void updateProgress(float percentComplete, String message) {
		// The percentage is dropped, and only the text reaches the parent as a plain message.
		_parentListener.updateMessage(message);
	}
}
