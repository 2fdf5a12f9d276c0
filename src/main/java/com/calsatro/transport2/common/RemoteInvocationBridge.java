/*
 * Rendezvous for one pending request: a caller blocks in waitForResponse until responseReceived
 * stores the matching Response and wakes it, or until the time-out passes.
 */
package com.calsatro.transport2.common;

/**
 * One pending invocation: the caller waits on it until the response with its request number
 * arrives, or until the time-out passes.
 */
public class RemoteInvocationBridge {

	private short _reqNum;
	private Response _response;
	private boolean _received;
	private long _startNanos;

	public RemoteInvocationBridge(short reqNum) {
		_reqNum = reqNum;
		_response = null;
		_received = false;
		_startNanos = System.nanoTime();
	}

	public short getReqNum() {
		return _reqNum;
	}

	/**
	 * @return the response, or null when the wait timed out or the table was signalled.
	 */
	public synchronized Response waitForResponse(long timeoutMillis) {
		// Waits against a fixed deadline and recomputes the rest after each wake-up: with 5000 ms
		// and a wake-up after 2000 ms without a response, it waits another 3000 ms.
		long end = System.currentTimeMillis() + timeoutMillis;
		long remaining = timeoutMillis;
		while(!_received && remaining > 0) {
			try {
				wait(remaining);
			} catch(InterruptedException ie) {
				// An interrupt ends the wait, and whatever response is set, possibly null, is
				// returned.
				break;
			}
			remaining = end - System.currentTimeMillis();
		}
		return _response;
	}

	/**
	 * @return the nanoseconds since this bridge was assigned.
	 */
	public synchronized long responseReceived(Response response) {
		_response = response;
		_received = true;
		notifyAll();
		// The elapsed time is measured from the bridge's construction.
		return System.nanoTime() - _startNanos;
	}
}
