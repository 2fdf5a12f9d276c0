/*
 * Lazily creates one process-wide ThreadedQueue whose dispatch runs each queued object as an
 * HTTPInvoker.InvokerState.
 */
package com.calsatro.common.util.net;

import com.calsatro.common.threading.threadedqueue.ThreadedQueue;

/**
 * Holds the shared pool of threads on which queued HTTP requests run.
 */
public class HTTPHandler {
	private static final int MAX_POOL_SIZE = 8;

	private static ThreadedQueue _pool;

	private HTTPHandler() {}

	/**
	 * The pool runs each {@link HTTPInvoker.InvokerState} queued on it; idle threads end after a
	 * minute.
	 */
	public static synchronized ThreadedQueue accessStaticInternalThreadPool() {
		// The method is synchronized, so concurrent first calls still create only one pool.
		if (_pool == null) {
			// Anything queued here must be an HTTPInvoker.InvokerState; the cast in dispatch fails
			// for any other object.
			_pool = new ThreadedQueue("HTTPHandler", MAX_POOL_SIZE, 0, Thread.NORM_PRIORITY, true) {
				@Override
				protected void dispatch(Object obj) {
					((HTTPInvoker.InvokerState) obj).dispatch();
				}
			};
		}
		return _pool;
	}
}
