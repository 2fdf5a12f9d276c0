package com.calsatro.common.control.event;

/**
 * This progress listeners provides a way to receive progress messages without
 * any appreciable amount of processing.
 * 
 * It is useful when lower-level processes may request progress information, but
 * progress information is unwanted/ignored.
 * 
 */
public class DummyListener implements ProgressListener {

	/**
	 * Every update is discarded and no state is kept.
	 */
	@Override
	public void updateMessage(String message) {
	}

	@Override
	public void updateProgress(float percentComplete) {
	}

	@Override
	public void updateProgress(float percentComplete, String message) {
	}
	
	/**
	 * This is not part of ProgressListener. The call is accepted and ignored.
	 */
	public void setAnimated(boolean animated) {
		//absorb
	}

}
