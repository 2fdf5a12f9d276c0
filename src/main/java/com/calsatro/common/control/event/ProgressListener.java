package com.calsatro.common.control.event;

/**
 * This interface will allow lower level processes to notify higher level
 * processes of their progress.
 * 
 * NOTE, you should avoid "locking" this object as a part of any implementing
 * class-- this introduces risk of deadlock.
 * 
 */
public interface ProgressListener {

	public void updateMessage(String message);

	/**
	 * percentComplete is on a 0 to 100 scale, as the composite and segment listeners assume.
	 */
	public void updateProgress(float percentComplete);

	public void updateProgress(float percentComplete, String message);

}
