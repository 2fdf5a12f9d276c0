package com.sengent.common.control;

/**
 * An activity in progress that can be told to stop.
 */
public interface CanBeCancelled {
	/**
	 * @param reason what asked for the cancel, for the log
	 */
	void signalCancel(String reason);
}
