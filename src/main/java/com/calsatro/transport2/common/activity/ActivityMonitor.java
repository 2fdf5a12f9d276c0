/*
 * Counts in-progress incoming, outgoing and synchronous-method activity for one Connection and
 * reports whether that connection is currently busy. Callers pair each start call with a stop
 * call. The constructor registers the monitor with the given ActivityNotifier, whose thread reads
 * these counts through snapshot, and close removes it again. Stopping incoming or outgoing
 * activity refreshes a timestamp that keeps the monitor reporting active for a short time after
 * those counts reach zero.
 */
package com.calsatro.transport2.common.activity;

import com.calsatro.transport2.common.Connection;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class ActivityMonitor {

    /**
     * Milliseconds after the last incoming or outgoing stop during which isCurrentlyActive still
     * returns true.
     */
    private static final long ACTIVITY_TIMEOUT_INTERVAL = 2000L;

    private AtomicInteger _incomingCount;
    private AtomicInteger _outgoingCount;
    private AtomicInteger _syncMethodCount;
    /**
     * Time of the last incoming or outgoing stop, or of construction until the first such stop;
     * synchronous-method stops never touch it.
     */
    private AtomicLong _activityTimestamp;

    private Connection _connection;

    private ActivityNotifier _notifier;

    /**
     * Slots in the array that snapshot fills; NUM_COUNTS sizes those arrays both here and in
     * ActivityNotifier.
     */
    protected static final int IN_INDEX = 0;
    protected static final int OUT_INDEX = 1;
    protected static final int SYNC_INDEX = 2;
    protected static final int NUM_COUNTS = 3;

    /**
     * Scratch buffer that isCurrentlyActive refills on each call.
     */
    private final int[] _counts = new int[NUM_COUNTS];

    public ActivityMonitor(Connection con, ActivityNotifier notif) {
        _connection = con;
        _notifier = notif;

        _incomingCount = new AtomicInteger(0);
        _outgoingCount = new AtomicInteger(0);
        _syncMethodCount = new AtomicInteger(0);

        _activityTimestamp = new AtomicLong(System.currentTimeMillis());

        _notifier.registerActivityMonitor(this);
    }

    public final void close() {
        _notifier.unregisterActivityMonitor(this);
    }

    protected final Connection getConnection() {
        return _connection;
    }

    protected final void snapshot(int[] counts) {
        counts[IN_INDEX] = _incomingCount.get();
        counts[OUT_INDEX] = _outgoingCount.get();
        counts[SYNC_INDEX] = _syncMethodCount.get();
    }

    private void updateActivityTimestamp() {
        _activityTimestamp.set(System.currentTimeMillis());
    }

    private void incInCount() {
        _incomingCount.incrementAndGet();
    }

    /**
     * Clamps the count at zero so that an unmatched stop leaves it at 0: from 0 the decrement
     * gives -1, which is reset to 0. The check and the reset run under the counter's own lock, so
     * competing decrements clamp one at a time.
     */
    private void decInCount() {
        synchronized (_incomingCount) {
            _incomingCount.decrementAndGet();
            if (_incomingCount.get() < 0) {
                _incomingCount.set(0);
            }
        }
        updateActivityTimestamp();
    }

    private void incOutCount() {
        _outgoingCount.incrementAndGet();
    }

    private void decOutCount() {
        synchronized (_outgoingCount) {
            _outgoingCount.decrementAndGet();
            if (_outgoingCount.get() < 0) {
                _outgoingCount.set(0);
            }
        }
        updateActivityTimestamp();
    }

    private void incMethodCount() {
        _syncMethodCount.incrementAndGet();
    }

    private void decMethodCount() {
        synchronized (_syncMethodCount) {
            _syncMethodCount.decrementAndGet();
            if (_syncMethodCount.get() < 0) {
                _syncMethodCount.set(0);
            }
        }
    }

    /**
     * Ignores the synchronous-method count. Example: with both counts at 0 and the last stop 1500
     * ms ago, diff is 1500, which is at most 2000, so the result is true; at 2500 ms it is false.
     * A new monitor reports active for its first 2000 ms because the timestamp starts at
     * construction.
     */
    public final boolean isCurrentlyActive() {
        snapshot(_counts);

        boolean inActivity = _counts[IN_INDEX] > 0;
        boolean outActivity = _counts[OUT_INDEX] > 0;
        boolean currentlyActive = outActivity || inActivity;
        if (currentlyActive)
            return true;

        long diff = System.currentTimeMillis() - _activityTimestamp.get();
        return diff <= ACTIVITY_TIMEOUT_INTERVAL;
    }

    public final void startIncomingActivity() {
        incInCount();
    }

    public final void stopIncomingActivity() {
        decInCount();
    }

    public final void startOutgoingActivity() {
        incOutCount();
    }

    public final void stopOutgoingActivity() {
        decOutCount();
    }

    public final void startSynchronousMethodCall() {
        incMethodCount();
    }

    public final void stopSynchronousMethodCall() {
        decMethodCount();
    }

}
