package com.calsatro.transport.activity;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedInt;
import EDU.oswego.cs.dl.util.concurrent.SynchronizedLong;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.Connection;

/**
 * Provides a mechanism for containing the status of Activity on a 
 * specific connection.
 * 
 * @see ActivityNotifier
 */
public class ActivityMonitor {
	
	/**
	 * Time interval used to determine whether or not Activity is
	 * recent (if it has occurred in the last 2000ms).
	 */
	private static final long ACTIVITY_TIMEOUT_INTERVAL = 2000;
	
	/**
	 * Counter of incoming Activity
	 */
	private SynchronizedInt _incomingCount;
	
	/**
	 * Counter of outgoing Activity
	 */
	private SynchronizedInt _outgoingCount;
	
	/**
	 * Counter of synchronous method calls that are in process
	 */
	private SynchronizedInt _syncMethodCount;
	
	/**
	 * Timestamp that is updated whenever the incoming or outgoing
	 * Activity count is decreased
	 */
	private SynchronizedLong _activityTimestamp;
	
	private ActivityNotifier _notifier;
	
	private Connection _connection;

	/**
	 * 
	 * @param conn
	 * @param notifier
	 */
	public ActivityMonitor(Connection conn, ActivityNotifier notifier) {
		_connection = conn;
		_notifier = notifier;
		_incomingCount = new SynchronizedInt(0);
		_outgoingCount = new SynchronizedInt(0);
		_syncMethodCount = new SynchronizedInt(0);
		// The timestamp starts at construction, so a new monitor reports recent activity for its
		// first 2000 ms even with all counts at zero.
		_activityTimestamp = new SynchronizedLong(System.currentTimeMillis());
		
		// Registration happens inside the constructor, so the notifier can poll this monitor
		// before the caller gets it back.
		if(_notifier != null) {
			_notifier.registerActivityMonitor(this);
		} else {
			LoggingManager.warn(ActivityMonitor.class, "Activity Notifier was not initialized when the Activity Monitor was instantiated!");
		}
	}
	
	/**
	 * Removes (closes) itself from the ActivityNotifier
	 */
	public final void close() {
		_notifier.unregisterActivityMonitor(this);
	}
	
	/**
	 * 
	 * @return Connection set
	 */
	protected final Connection getConnection() {
		return _connection;
	}
	
	/**
	 * Array indexing for incoming Activity counts
	 */
	protected static final int IN_INDEX = 0;
	
	/**
	 * Array indexing for outgoing Activity counts
	 */
	protected static final int OUT_INDEX = 1;
	
	/**
	 * Array indexing for synchronous method call counts
	 */
	protected static final int SYNC_INDEX = 2;
	
	/**
	 * num total counts to be held for snapshot purposes
	 */
	protected static final int NUM_COUNTS = 3;
	
	/**
	 * Scratch buffer reused by the isXxxCurrentlyActive queries so they allocate nothing.
	 */
	private final int[] _counts = new int[NUM_COUNTS];
	
	/**
	 * Fills the caller's array by IN_INDEX, OUT_INDEX and SYNC_INDEX, so it needs at least
	 * NUM_COUNTS slots. Each counter is read separately, so the three values are not one atomic
	 * view.
	 */
	protected final void snapshot(int[] snapshot) {
		snapshot[IN_INDEX] = _incomingCount.get();
		snapshot[OUT_INDEX] = _outgoingCount.get();
		snapshot[SYNC_INDEX] = _syncMethodCount.get();
	}
	
	/**
	 * Updates the timestamp of the most recent Activity event
	 */
	private void updateActivityTimestamp() {
		_activityTimestamp.set(System.currentTimeMillis());
	}
	

	/**
	 * Increases the count in "Incoming Activity"
	 */
	private void incInCount() {
		_incomingCount.increment();
	}
	

	/**
	 * Decreases the count in "Incoming Activity"
	 */
	private void decInCount() {
		// The decrement and the clamp run under one lock, so an unmatched stop leaves the count at
		// 0 instead of -1. The next start then makes the connection active again.
		synchronized(_incomingCount) {
			_incomingCount.decrement();
			if(_incomingCount.get() < 0) {
				_incomingCount.set(0);
			}
		}
		
		// Every incoming or outgoing stop restarts the 2000 ms recent window.
		updateActivityTimestamp();
	}
	
	/**
	 * Increases the count in "Outgoing Activity"
	 */
	private void incOutCount() {
		_outgoingCount.increment();
	}
	

	/**
	 * Decreases the count in "Outgoing Activity"
	 */
	private void decOutCount() {
		synchronized(_outgoingCount) {
			_outgoingCount.decrement();
			if(_outgoingCount.get() < 0) {
				_outgoingCount.set(0);
			}
		}
		
		updateActivityTimestamp();
	}
	
	/**
	 * Increases the count in "Synchronous Method Calls"
	 */
	private void incMethodCount() {
		_syncMethodCount.increment();
	}
	

	/**
	 * Decreases the count in "Synchronous Method Calls"
	 */
	private void decMethodCount() {
		// Clamped like the other counters, but it never touches the timestamp, so ending a
		// synchronous call does not extend the recent window.
		synchronized(_syncMethodCount) {
			_syncMethodCount.decrement();
			if(_syncMethodCount.get() < 0) {
				_syncMethodCount.set(0);
			}
		}
	}
	
	/**
	 * 
	 * @return boolean if any Activity is currently active on this connection
	 */
	public final boolean isCurrentlyActive() {
		// The synchronous method count is ignored here. For example, if the counts are zero and
		// the last stop was at t=10000, this returns true through t=12000 and false from t=12001.
		snapshot(_counts);
		
		boolean inActive = (_counts[IN_INDEX] > 0);
		boolean outActive = (_counts[OUT_INDEX] > 0);
		
		boolean arbitratorIsActive = (outActive || inActive);
		if(arbitratorIsActive) {
			return true;
		}

		// Not currently active on the connection, so check whether Activity was recent
		long diff = (System.currentTimeMillis() - _activityTimestamp.get());
		return (diff <= ACTIVITY_TIMEOUT_INTERVAL);
	}

	/**
	 * 
	 * @return boolean if any Incoming Activity is currently active on this connection
	 */
	public final boolean isIncomingCurrentlyActive() {
		snapshot(_counts);
		
		boolean inActive = (_counts[IN_INDEX] > 0);

		if(inActive) {
			return true;
		}
		
		// Not currently active on the connection, so check whether Activity was recent
		long diff = (System.currentTimeMillis() - _activityTimestamp.get());
		return (diff <= ACTIVITY_TIMEOUT_INTERVAL);
	}

	/**
	 * 
	 * @return boolean if any Outgoing Activity is currently active on this connection
	 */
	public final boolean isOutgoingCurrentlyActive() {
		snapshot(_counts);
		
		boolean outActive = (_counts[OUT_INDEX] > 0);

		if(outActive) {
			return true;
		}
		
		// Not currently active on the connection, so check whether Activity was recent
		long diff = (System.currentTimeMillis() - _activityTimestamp.get());
		return (diff <= ACTIVITY_TIMEOUT_INTERVAL);
	}

	/**
	 * Marks the start of incoming Activity
	 */
	public final void startIncomingActivity() {
		// Each start must be paired with one stop, or the count stays above zero.
		incInCount();
	}
	
	/**
	 * Marks the end of incoming Activity
	 */
	public final void stopIncomingActivity() {
		decInCount();
	}
	
	/**
	 * Marks the start of outgoing Activity
	 */
	public final void startOutgoingActivity() {
		incOutCount();
	}
	
	/**
	 * Marks the end of outgoing Activity
	 */
	public final void stopOutgoingActivity() {
		decOutCount();
	}
	
	/**
	 * Marks the start of a synchronous method call
	 */
	public final void startSynchronousMethodCall() {
		incMethodCount();
	}
	
	/**
	 * Marks the end of a synchronous method call
	 */
	public final void stopSynchronousMethodCall() {
		decMethodCount();
	}
	
}
