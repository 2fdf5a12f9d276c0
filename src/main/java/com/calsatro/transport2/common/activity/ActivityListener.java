package com.calsatro.transport2.common.activity;

/**
 * Allows clients to be notified of major network activity events.  Implementations are expected to process notifications without taking significant amounts of time since
 * notifications will be delivered synchronously.
 *
 */
public interface ActivityListener {

    /**
     * Called with true when incoming activity starts and false when it stops; src is the monitored
     * connection's source object.
     */
    void inActivityStateChanged(Object src, boolean newState);

    /**
     * Same as incoming, but for outgoing activity on the connection.
     */
    void outActivityStateChanged(Object src, boolean newState);

    /*
     * Synchronous activity is defined as in-progress synchronous method calls.
     */
    void synchronousMethodActivityStateChanged(Object src, boolean newState);

    /*
     * Observed activity is synchronous, asynchronous in, or asynchronous out.
     */
    void observedActivityStateChanged(Object src, boolean newState);
}
