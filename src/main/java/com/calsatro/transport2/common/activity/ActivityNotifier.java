/*
 * Runs one daemon thread that polls every registered ActivityMonitor about every 75 ms and turns
 * changes in its counts into ActivityListener events. Monitors register themselves when they are
 * constructed, and the first registration starts the thread. Each monitor is paired with an
 * ActivityState holding the last on/off value reported for each kind of activity. On each pass,
 * examineCounts compares a fresh snapshot with that state, updates it, and fires only the kinds
 * that flipped, passing the connection's source through ListenerBridge to every added listener. No
 * polling happens while no listener is registered.
 */
package com.calsatro.transport2.common.activity;

import com.calsatro.common.threading.StoppableRunnable;
import com.calsatro.transport2.common.Connection;

import javolution.util.FastComparator;
import javolution.util.FastMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ActivityNotifier extends StoppableRunnable {
    private static final Log logger = LogFactory.getLog( ActivityNotifier.class );

    /**
     * Target length of one polling pass; run sleeps only for whatever part of it the pass did not
     * use.
     */
    private static final long LOOP_DELAY_MS = 75L;

    /**
     * Snapshot buffer used only by examineCounts, which is reached only from run on the notifier
     * thread.
     */
    private final int[] _counts = new int[ActivityMonitor.NUM_COUNTS];

    /**
     * Maps each ActivityMonitor to its ActivityState; marked shared because monitors register and
     * unregister from other threads while run iterates over it.
     */
    private FastMap _monitors;

    /**
     * Volatile so that the unlocked check in registerActivityMonitor sees a start made by another
     * thread.
     */
    private volatile boolean _started = false;

    private ListenerBridge _bridge;

    // Fans each event out to all registered listeners, isolating listener failures
    private class ListenerBridge implements ActivityListener {
        private final Log bridgeLogger = LogFactory.getLog( ListenerBridge.class );

        /**
         * Placeholder value, because _listeners serves as a set of listeners.
         */
        private final Object DUMMY = new Object();

        private FastMap _listeners;

        private ListenerBridge() {
            // Identity comparator: a listener instance is stored once however often it is added,
            // and two distinct listeners that are equal by equals are both kept.
            _listeners = new FastMap().setShared( true ).setKeyComparator( FastComparator.IDENTITY );
        }

        private boolean hasListeners() {
            return ! _listeners.isEmpty();
        }

        public void addActivityListener( ActivityListener listener ) {
            _listeners.put( listener, DUMMY );
        }

        public void removeActivityListener( ActivityListener listener ) {
            _listeners.remove( listener );
        }

        /**
         * Walks from the entry after head up to, but not including, tail, so head and tail
         * themselves are never dispatched. A listener that throws is logged, and the remaining
         * listeners still receive the event.
         */
        @Override
        public void inActivityStateChanged( Object src, boolean newState ) {
            if ( ! _listeners.isEmpty() ) {
                 FastMap.Entry<ActivityListener, Object> e = _listeners.head();
                 FastMap.Entry<ActivityListener, Object> end = _listeners.tail();

                 while ( ( e = e.getNext() ) != end ) {
                     ActivityListener listener = e.getKey();
                     try {
                         listener.inActivityStateChanged( src, newState );
                     }
                     catch ( Throwable t ) {
                         bridgeLogger.warn( "Error propagating ActivityListener event.", t );
                     }
                 }
            }
        }

        @Override
        public void outActivityStateChanged( Object src, boolean newState ) {
            if ( ! _listeners.isEmpty() ) {
                FastMap.Entry<ActivityListener, Object> e = _listeners.head();
                FastMap.Entry<ActivityListener, Object> end = _listeners.tail();

                while ( ( e = e.getNext() ) != end ) {
                    ActivityListener listener = e.getKey();
                    try {
                        listener.outActivityStateChanged( src, newState );
                    }
                    catch ( Throwable t ) {
                        bridgeLogger.warn( "Error propagating ActivityListener event.", t );
                    }
                }
            }
        }

        @Override
        public void synchronousMethodActivityStateChanged( Object src, boolean newState ) {
            if ( ! _listeners.isEmpty() ) {
                FastMap.Entry<ActivityListener, Object> e = _listeners.head();
                FastMap.Entry<ActivityListener, Object> end = _listeners.tail();

                while ( ( e = e.getNext() ) != end ) {
                    ActivityListener listener = e.getKey();
                    try {
                        listener.synchronousMethodActivityStateChanged( src, newState );
                    }
                    catch ( Throwable t ) {
                        bridgeLogger.warn( "Error propagating ActivityListener event.", t );
                    }
                }
            }
        }

        @Override
        public void observedActivityStateChanged( Object src, boolean newState ) {
            if ( ! _listeners.isEmpty() ) {
                FastMap.Entry<ActivityListener, Object> e = _listeners.head();
                FastMap.Entry<ActivityListener, Object> end = _listeners.tail();

                while ( ( e = e.getNext() ) != end ) {
                    ActivityListener listener = e.getKey();
                    try {
                        listener.observedActivityStateChanged( src, newState );
                    }
                    catch ( Throwable t ) {
                        bridgeLogger.warn( "Error propagating ActivityListener event.", t );
                    }
                }
            }
        }
    }

    /**
     * Last on/off values reported for one monitor. All start false, so a monitor that is already
     * busy when first examined produces true events on that pass.
     */
    private static class ActivityState {
        private boolean inActivity = false;
        private boolean outActivity = false;
        private boolean syncActivity = false;
        private boolean observedActivity = false;
    }

    public ActivityNotifier() {
        super( "ActivityMonitor.Notifier" );

        // Daemon, so the polling thread does not keep the JVM running.
        getThread().setDaemon( true );
        _monitors = new FastMap().setShared( true );
        _bridge = new ListenerBridge();
    }

    protected final void registerActivityMonitor( ActivityMonitor monitor ) {
        // A monitor that is registered again gets a fresh all-false state.
        _monitors.put( monitor, new ActivityState() );

        // Double-checked start: the first registration starts the thread exactly once, and later
        // registrations skip the lock.
        if ( ! _started ) {
            synchronized ( this ) {
                if ( ! _started ) {
                    startThread();
                    _started = true;
                }
            }
        }
    }

    protected final void unregisterActivityMonitor( ActivityMonitor monitor ) {
        _monitors.remove( monitor );
    }

    public void addActivityListener( ActivityListener listener ) {
        _bridge.addActivityListener( listener );
    }

    public void removeActivityListener( ActivityListener listener ) {
        _bridge.removeActivityListener( listener );
    }

    private void examineCounts( ActivityMonitor monitor, ActivityState state ) {
        monitor.snapshot( _counts );

        boolean inActivity = _counts[ActivityMonitor.IN_INDEX] > 0;
        boolean outActivity = _counts[ActivityMonitor.OUT_INDEX] > 0;
        boolean syncActivity = _counts[ActivityMonitor.SYNC_INDEX] > 0;
        // Observed activity is true when any of the three counts is above zero.
        boolean obsActivity = outActivity || syncActivity || inActivity;

        boolean inChanged = false;
        boolean outChanged = false;
        boolean syncChanged = false;
        boolean obsChanged = false;

        // XOR is true only when the new value differs from the last one reported, and the state is
        // updated before any event fires. Example: the in count drops from 1 to 0 while sync stays
        // at 1; inChanged is set, but observed stays true, so only an in event with false is sent.
        if( inActivity ^ state.inActivity ) {
            inChanged = true;
            state.inActivity = inActivity;
        }

        if( outActivity ^ state.outActivity ) {
            outChanged = true;
            state.outActivity = outActivity;
        }

        if( syncActivity ^ state.syncActivity ) {
            syncChanged = true;
            state.syncActivity = syncActivity;
        }

        if( obsActivity ^ state.observedActivity ) {
            obsChanged = true;
            state.observedActivity = obsActivity;
        }

        // Events fire in the order in, out, sync, observed, each carrying the new state and the
        // connection's source object.
        if( inChanged || outChanged || syncChanged || obsChanged ) {
            Connection con = monitor.getConnection();
            Object source = con.getSource();

            if( inChanged )
                _bridge.inActivityStateChanged(source, state.inActivity);

            if( outChanged )
                _bridge.outActivityStateChanged(source, state.outActivity);

            if( syncChanged )
                _bridge.synchronousMethodActivityStateChanged(source, state.syncActivity);

            if( obsChanged )
            	_bridge.observedActivityStateChanged(source, state.observedActivity);
        }
    }

    private void examineActivitys() {
        if ( ! _monitors.isEmpty() ) {
                FastMap.Entry<ActivityMonitor, ActivityState> e = _monitors.head();
                FastMap.Entry<ActivityMonitor, ActivityState> end = _monitors.tail();

                // Same head-to-tail walk as ListenerBridge, visiting every monitor registered at
                // that moment.
                while ( ( e = e.getNext() ) != end ) {
                    ActivityMonitor monitor = e.getKey();
                    ActivityState state = e.getValue();

                    examineCounts( monitor, state );
                }
        }
    }

    @Override
    public final void run() {
        long start = 0L;
        long toSleep = 0L;

        while( stillAlive() ) {
            try {

                start = System.currentTimeMillis();

                // While there are no listeners, no state is updated, so the first pass after a
                // listener is added reports every difference from the states last seen.
                if ( _bridge.hasListeners() )
                	examineActivitys();

                // Example: a pass that takes 20 ms leads to a 55 ms sleep; a pass that takes 90 ms
                // gives -15, which is clamped to 0, so the next pass starts at once.
                toSleep = LOOP_DELAY_MS - ( System.currentTimeMillis() - start );
                if( toSleep < 0L )
                    toSleep = 0L;

                if( toSleep > 0L ) {
                    // An interrupted sleep is ignored; the loop ends only when stillAlive returns
                    // false.
                    try { Thread.sleep( toSleep ); } catch ( Exception eeee ) {}
                }
            }
            catch ( Throwable t ) {
                // Any Throwable from a pass is logged and polling continues.
                logger.error( "Error in ActivityNotifier", t );
            }
        }
    }
}
