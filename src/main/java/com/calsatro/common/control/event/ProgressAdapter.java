/*
 * No-op ProgressListener: subclasses override only the callbacks they need, and setAnimated is
 * accepted and ignored.
 */
package com.calsatro.common.control.event;

public class ProgressAdapter implements ProgressListener {

	@Override
	public void updateMessage(String message) {
	}

	@Override
	public void updateProgress(float percentComplete) {
	}

	@Override
	public void updateProgress(float percentComplete, String message) {
	}

	public void setAnimated(boolean animated) {
	}
}
