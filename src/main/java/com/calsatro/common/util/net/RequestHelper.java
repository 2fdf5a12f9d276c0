package com.calsatro.common.util.net;

import com.calsatro.common.util.Stoppable.DeathSignaledException;

/**
 * Follows an HTTP request that runs on another thread.
 */
public interface RequestHelper {
	/**
	 * Waits until the response head has arrived; the body may still be streaming.
	 */
	HTTPResponse waitForRequestComplete() throws CommunicationException, DeathSignaledException;

	/**
	 * Waits until the request has finished and rethrows its failure, if any.
	 */
	HTTPResponse waitForResponse() throws CommunicationException, DeathSignaledException;
}
