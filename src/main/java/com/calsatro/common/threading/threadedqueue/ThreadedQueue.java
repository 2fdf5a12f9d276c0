/*
 * Runs queued objects on a pool of threads that share one lock. addForDispatching appends under
 * _lock and calls serveLocked, which wakes an idle worker or starts a new one. Each worker loops
 * in work, takes objects through awaitObjectLocked and calls dispatch outside the lock, so
 * dispatches run in parallel. terminate clears the queue and wakes every worker so they leave
 * their loops, and the static notifier map lets a caller wait until its object has been
 * dispatched.
 */
package com.calsatro.common.threading.threadedqueue;

import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A FIFO queue served by a pool of worker threads that hand each queued object to
 * {@link #dispatch(Object)}. Workers are started on demand, up to the maximum pool size. The first
 * persistentPoolSize workers stay for the life of the queue, waking at least every wait time; any
 * further worker ends after being idle for the time-out. Null objects may be queued.
 */
public abstract class ThreadedQueue {
	private static final Log logger = LogFactory.getLog(ThreadedQueue.class);

	/**
	 * Notifiers registered for objects whose dispatch someone waits for, by object identity.
	 */
	private static final Map<Object, Object> _notifiers = new IdentityHashMap<Object, Object>();

	private final String _name;
	private final int _maxPoolSize;
	private final int _persistentPoolSize;
	private final int _priority;
	private final boolean _daemon;

	/**
	 * Guarded by _lock, like _idle, _persistentCount and _workers.
	 */
	private final LinkedList<Object> _queue = new LinkedList<Object>();
	private final Object _lock = new Object();
	private final LinkedList<Thread> _workers = new LinkedList<Thread>();

	/**
	 * Volatile so that stillAlive can be read during a dispatch without the lock.
	 */
	private volatile boolean _alive = true;
	/**
	 * Number of workers waiting in awaitObjectLocked; serveLocked compares it with the queue
	 * length.
	 */
	private int _idle = 0;
	private int _persistentCount = 0;
	private int _threadCounter = 0;
	/**
	 * Long.MAX_VALUE makes persistent workers wait, in effect, until they are notified.
	 */
	private long _waitTime = Long.MAX_VALUE;
	private int _timeOutSecs = 60;
	private boolean _notifiesAfterDispatching = false;

	protected ThreadedQueue(String name, int maxPoolSize, int persistentPoolSize) {
		this(name, maxPoolSize, persistentPoolSize, Thread.NORM_PRIORITY, false);
	}

	protected ThreadedQueue(String name, int maxPoolSize, int persistentPoolSize, int priority, boolean daemon) {
		// E.g. max 4 with persistent 2 is accepted, while persistent 5 with max 4, or max 0, is
		// refused.
		if (maxPoolSize < 1 || persistentPoolSize < 0 || persistentPoolSize > maxPoolSize)
			throw new IllegalArgumentException("Invalid pool sizes for " + name + ": max " + maxPoolSize + ", persistent " + persistentPoolSize);
		_name = name;
		_maxPoolSize = maxPoolSize;
		_persistentPoolSize = persistentPoolSize;
		_priority = priority;
		_daemon = daemon;
	}

	/**
	 * Handles one queued object on a worker thread.
	 */
	protected abstract void dispatch(Object obj);

	/**
	 * Receives whatever dispatch throws; the worker then goes on with the next object.
	 */
	protected void handleThreadException(Throwable t) {
		logger.error("Uncaught Throwable in " + _name, t);
	}

	/**
	 * @param waitTime the longest time in ms a persistent worker waits idle before it checks the
	 *            queue again
	 */
	protected final void setWaitTime(long waitTime) {
		_waitTime = waitTime;
	}

	/**
	 * @param seconds how long a worker beyond the persistent ones may stay idle before it ends
	 */
	protected final void setTimeOut(int seconds) {
		_timeOutSecs = seconds;
	}

	/**
	 * When set, the notifier registered for an object with {@link #registerNotifier(Object)} is
	 * notified once that object has been dispatched.
	 */
	protected final void setNotifiesAfterDispatching(boolean notifies) {
		_notifiesAfterDispatching = notifies;
	}

	/**
	 * Registers a notifier for obj. Lock it before queueing obj and wait on it, and the wait ends
	 * once a queue that notifies after dispatching has dispatched obj.
	 */
	public static Object registerNotifier(Object obj) {
		// A fresh object on every call; registering the same object again replaces the earlier
		// notifier.
		Object notifier = new Object();
		synchronized (_notifiers) {
			// Keys compare by identity, so an object that is equal to another but not the same one
			// gets its own notifier.
			_notifiers.put(obj, notifier);
		}
		return notifier;
	}

	/**
	 * Queues obj for a worker. After {@link #terminate()} objects are dropped.
	 */
	public final void addForDispatching(Object obj) {
		synchronized (_lock) {
			if (!_alive) {
				logger.debug(_name + " is terminated, dropping: " + obj);
				return;
			}
			_queue.addLast(obj);
			serveLocked();
		}
	}

	/**
	 * Queues obj unless an equal object is already waiting in the queue.
	 *
	 * @return whether obj was queued
	 */
	public final boolean addUniqueForDispatching(Object obj) {
		synchronized (_lock) {
			// contains compares with equals, unlike the identity map of notifiers. Checking and
			// adding under one hold of _lock keeps two callers from both queueing equal objects,
			// and the lock is reentrant, so addForDispatching can take it again.
			if (_queue.contains(obj))
				return false;
			addForDispatching(obj);
			return true;
		}
	}

	/**
	 * Wakes the idle workers, e.g. after state that their dispatch looks at has changed.
	 */
	protected final void wakeUp() {
		synchronized (_lock) {
			// Woken persistent workers look at the queue again; a non-persistent worker with
			// nothing queued waits again, but only until its original deadline.
			_lock.notifyAll();
		}
	}

	/**
	 * @return false once the queue has been terminated; long dispatches loop while this holds
	 */
	protected final boolean stillAlive() {
		return _alive;
	}

	/**
	 * Stops taking objects, drops those still queued and waits for the workers to end.
	 */
	protected void terminate() throws InterruptedException {
		Thread[] workers;
		synchronized (_lock) {
			_alive = false;
			// Dropped objects are never dispatched, so their registered notifiers are never
			// notified.
			_queue.clear();
			_lock.notifyAll();
			workers = _workers.toArray(new Thread[0]);
		}
		for (Thread worker : workers) {
			// A worker that calls terminate from dispatch does not join itself. Every other worker
			// gets up to 10 s, so terminate can return while a dispatch that ignores stillAlive is
			// still running.
			if (worker != Thread.currentThread())
				worker.join(10000L);
		}
	}

	/**
	 * Builds a worker thread; a subclass may return its own Thread type that runs work.
	 */
	protected Thread buildWorkerThread(Runnable work, String name) {
		return new Thread(work, name);
	}

	/**
	 * Wakes an idle worker and, while more objects wait than workers are idle, starts another one.
	 */
	private void serveLocked() {
		// notify wakes a single idle worker, one for each object queued.
		if (_idle > 0)
			_lock.notify();
		// At most one worker starts per call. E.g. with 3 objects queued, 1 worker idle and 2 of 4
		// workers alive, a third worker starts, and later calls can start more.
		if (_queue.size() > _idle && _workers.size() < _maxPoolSize) {
			// The flag is fixed when the worker is built: while fewer than persistentPoolSize
			// persistent workers exist, the new worker is persistent.
			final boolean persistent = _persistentCount < _persistentPoolSize;
			if (persistent)
				_persistentCount++;
			Thread worker = buildWorkerThread(new Runnable() {
				public void run() {
					work(persistent);
				}
			}, _name + "-" + (++_threadCounter));
			worker.setPriority(_priority);
			worker.setDaemon(_daemon);
			_workers.add(worker);
			worker.start();
		}
	}

	private void work(boolean persistent) {
		try {
			while (true) {
				Object obj;
				synchronized (_lock) {
					if (!awaitObjectLocked(persistent))
						return;
					// awaitObjectLocked answers true only with the queue non-empty, so removeFirst
					// has an object to take.
					obj = _queue.removeFirst();
				}
				try {
					// Called without _lock, so other workers and adders are not blocked during a
					// dispatch.
					dispatch(obj);
				} catch (Throwable t) {
					// A Throwable from handleThreadException is logged as well, so dispatch
					// failures never end the worker.
					try {
						handleThreadException(t);
					} catch (Throwable tt) {
						logger.error("Error handling Throwable in " + _name, tt);
					}
				}
				// Runs even when dispatch threw, so a waiter is not left blocked.
				if (_notifiesAfterDispatching)
					notifyDispatched(obj);
			}
		} finally {
			synchronized (_lock) {
				// Removing the worker before serveLocked lets a replacement start even when the
				// pool was full.
				_workers.remove(Thread.currentThread());
				if (persistent)
					_persistentCount--;
				// An object queued while this worker was leaving still gets served.
				if (_alive && !_queue.isEmpty())
					serveLocked();
			}
		}
	}

	/**
	 * Waits until an object is queued. Answers false when the worker is to end: the queue was
	 * terminated or, for a non-persistent worker, the time-out passed with nothing queued.
	 */
	private boolean awaitObjectLocked(boolean persistent) {
		// Computed once per call, so wake-ups by notify do not extend the idle time: with 60 s,
		// the worker ends 60000 ms after it began waiting.
		long deadline = System.currentTimeMillis() + _timeOutSecs * 1000L;
		while (_alive && _queue.isEmpty()) {
			long wait;
			if (persistent) {
				// wait(0) waits until notified, so a wait time of zero or less means no periodic
				// wake-up.
				wait = _waitTime > 0 ? _waitTime : 0;
			} else {
				wait = deadline - System.currentTimeMillis();
				if (wait <= 0)
					return false;
			}
			// While counted in _idle, this worker is taken as available, so serveLocked notifies
			// it instead of starting another thread.
			_idle++;
			try {
				_lock.wait(wait);
			} catch (InterruptedException ie) {
				// Only the queue's state decides when a worker ends.
			} finally {
				_idle--;
			}
		}
		// False here means the queue was terminated; a live queue reaches this line only with an
		// object queued.
		return _alive;
	}

	private static void notifyDispatched(Object obj) {
		Object notifier;
		synchronized (_notifiers) {
			// remove makes each notifier fire once; a later dispatch of the same object finds
			// none.
			notifier = _notifiers.remove(obj);
		}
		if (notifier != null) {
			// If the waiter locked the notifier before queueing, this blocks until the waiter has
			// entered wait, so the notification is not lost.
			synchronized (notifier) {
				notifier.notifyAll();
			}
		}
	}
}
