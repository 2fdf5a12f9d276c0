/*
 * Thin subclass of the parent queue that only changes which kind of thread it builds. Every worker
 * thread it builds is a ContentThread, so code running on a worker can cast the current thread to
 * HasContent and read or leave a value there. The constructors pass pool sizes, priority and the
 * daemon flag to the parent unchanged.
 */
package com.sengent.common.threading.threadedqueue;

import com.sengent.common.util.HasContent;

/**
 * The com.sengent name of {@link com.calsatro.common.threading.threadedqueue.ThreadedQueue}. Its
 * worker threads implement {@link HasContent}, so a dispatch can leave a value (such as the client
 * being served) for the code it calls.
 */
public abstract class ThreadedQueue extends com.calsatro.common.threading.threadedqueue.ThreadedQueue {

	protected ThreadedQueue(String name, int maxPoolSize, int persistentPoolSize) {
		super(name, maxPoolSize, persistentPoolSize);
	}

	protected ThreadedQueue(String name, int maxPoolSize, int persistentPoolSize, int priority, boolean daemon) {
		super(name, maxPoolSize, persistentPoolSize, priority, daemon);
	}

	/**
	 * Builds every worker as a ContentThread that runs the given work under the given name.
	 */
	@Override
	protected Thread buildWorkerThread(Runnable work, String name) {
		return new ContentThread(work, name);
	}

	/**
	 * A Thread that also holds one value. Each thread has its own value, so concurrent workers do
	 * not share it.
	 */
	private static final class ContentThread extends Thread implements HasContent {
		/**
		 * Volatile, so a value set by one thread is seen by any other thread that reads it.
		 */
		private volatile Object _content;

		private ContentThread(Runnable work, String name) {
			super(work, name);
		}

		public Object getContent() {
			return _content;
		}

		public void setContent(Object content) {
			_content = content;
		}
	}
}
