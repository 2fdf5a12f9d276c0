/*
 * Forwards only percentages to a parent listener and discards every message, including the one in
 * the combined update.
 */
package com.calsatro.common.control.event;

public class ProgressOnlyListener implements ProgressListener {

	private ProgressListener _parentListener;

	public ProgressOnlyListener(ProgressListener parentListener) {
		_parentListener = parentListener;
	}
	
	@Override
	public void updateMessage(String message) {
		// absorb messsage
	}

	@Override
	public void updateProgress(float percentComplete) {
		_parentListener.updateProgress(percentComplete);
	}

	@Override
	public void updateProgress(float percentComplete, String message) {
		// The message is dropped, and the parent receives the single-argument progress call.
		_parentListener.updateProgress(percentComplete);
	}
	
}
