package com.calsatro.transport.activity;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.Connection;
import com.calsatro.transport.server.ConnectionToClient;
import com.sengent.common.threading.StoppableRunnable;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Single threaded thread periodically polls the state of a set of ActivityMonitors and provides
 * notifications via the ActivityListener interface on items of interest (such as start/stop of
 * specific types of Activity).
 * 
 * The polling thread is not started until the first ActivityMonitor registers itself.
 * 
 * @see ActivityMonitor
 */
public class ActivityNotifier extends StoppableRunnable {
	
	/**
	 * Target length of one pass of the polling loop.
	 */
	private static final long LOOP_DELAY_MS = 75L;
	
	/**
	 * Scratch buffer touched only from the polling thread, through examineCounts.
	 */
	private final int[] _counts;
	
	/**
	 * Maps each monitor to its last reported ActivityState. Monitors can register or unregister
	 * from other threads while the poller iterates.
	 */
	private ConcurrentReaderHashMap _monitors;
	
	private boolean _started = false;
	
	private ListenerBridge _bridge;
	
	public ActivityNotifier() {
		super("ActivityMonitor.Notifier");
		// Daemon thread, so polling never keeps the JVM alive.
		getThread().setDaemon(true);
		_counts = new int[ActivityMonitor.NUM_COUNTS];
		_monitors = new ConcurrentReaderHashMap();
		_bridge = new ListenerBridge();
	}
	
	/**
	 * Invoked by each ActivityMonitor when it has been instantiated to register
	 * itself.
	 * 
	 * @param monitor
	 */
	protected final void registerActivityMonitor(ActivityMonitor monitor) {
		// A new monitor starts with all-false state, so the first poll that sees a nonzero count
		// fires a change.
		_monitors.put(monitor, new ActivityState());
		if(!_started) {
			// The second check under the lock lets only one caller start the thread.
			synchronized(this) {
				if(!_started) {
					startThread();
					_started = true;
				}
			}
		}
	}
	
	/**
	 * Removes the ActivityMonitor from the data structure
	 * 
	 * @param monitor
	 */
	protected final void unregisterActivityMonitor(ActivityMonitor monitor) {
		// Drops the stored state too, so no "stopped" event is sent for a monitor removed while
		// active.
		_monitors.remove(monitor);
	}
	
	/**
	 * Add a listener to this set
	 * 
	 * @param listener
	 */
	public void addActivityListener(ActivityListener listener) {
		_bridge.addActivityListener(listener);
	}
	
	/**
	 * Remove a listener from this set
	 * 
	 * @param listener
	 */
	public void removeActivityListener(ActivityListener listener) {
		_bridge.removeActivityListener(listener);
	}
	
	/**
	 * Bridge to maintain a listener set and propagate up to the listeners.
	 */
	private class ListenerBridge implements ActivityListener {
		/**
		 * Set of listeners listening to the Activity status.
		 */
		private LinkedHashSet _listeners;
		
		private boolean hasListeners() {
			synchronized(_listeners) {
				return (!_listeners.isEmpty());
			}
		}
		
		public ListenerBridge() {
			_listeners = new LinkedHashSet();
		}
		
		/**
		 * Add a listener to this group
		 * 
		 * @param listener
		 */
		public void addActivityListener(ActivityListener listener) {
			synchronized(_listeners) {
				_listeners.add(listener);
			}
		}
		
		/**
		 * Remove a listener from this group
		 * 
		 * @param listener
		 */
		public void removeActivityListener(ActivityListener listener) {
			synchronized(_listeners) {
				_listeners.remove(listener);
			}
		}
		
		/**
		 * Triggers the method in ActivityListener on all receivers of this event
		 * 
		 * @param hostOrServer
		 * @param inActive
		 */
		public void inActivityStateChanged( Object hostOrServer, boolean inActive ) {
			// Listeners run on the polling thread while _listeners is held, so add and remove wait
			// until delivery ends. Each call is wrapped, so one throwing listener does not stop
			// the others.
			if(!_listeners.isEmpty()) {
				synchronized(_listeners) {
					Iterator iter = _listeners.iterator();
					while(iter.hasNext()) {
						ActivityListener listener = (ActivityListener)iter.next();
						try {
							listener.inActivityStateChanged(hostOrServer, inActive);
						} catch(Throwable t) {
							LoggingManager.warn(ListenerBridge.class, "Error propagating ActivityListener event.", t);
						}
					}
				}
			}
		}
		
		/**
		 * Triggers the method in ActivityListener on all receivers of this event
		 * 
		 * @param hostOrServer
		 * @param outActive
		 */
		public void outActivityStateChanged( Object hostOrServer, boolean outActive ) {
			if(!_listeners.isEmpty()) {
				synchronized(_listeners) {
					Iterator iter = _listeners.iterator();
					while(iter.hasNext()) {
						ActivityListener listener = (ActivityListener)iter.next();
						try {
							listener.outActivityStateChanged(hostOrServer, outActive);
						} catch(Throwable t) {
							LoggingManager.warn(ListenerBridge.class, "Error propagating ActivityListener event.", t);
						}
					}
				}
			}
		}
		
		/**
		 * Triggers the method in ActivityListener on all receivers of this event
		 * 
		 * @param hostOrServer
		 * @param recentActivity
		 */
		public void synchronousMethodActivityStateChanged( Object hostOrServer, boolean recentActivity ) {
			if(!_listeners.isEmpty()) {
				synchronized(_listeners) {
					Iterator iter = _listeners.iterator();
					while(iter.hasNext()) {
						ActivityListener listener = (ActivityListener)iter.next();
						try {
							listener.synchronousMethodActivityStateChanged(hostOrServer, recentActivity);
						} catch(Throwable t) {
							LoggingManager.warn(ListenerBridge.class, "Error propagating ActivityListener event.", t);
						}
					}
				}
			}
		}
		
		/**
		 * Triggers the method in ActivityListener on all receivers of this event
		 * 
		 * @param hostOrServer
		 * @param recentActivity
		 */
		public void observedActivityStateChanged( Object hostOrServer, boolean recentActivity ) {
			if(!_listeners.isEmpty()) {
				synchronized(_listeners) {
					Iterator iter = _listeners.iterator();
					while(iter.hasNext()) {
						ActivityListener listener = (ActivityListener)iter.next();
						try {
							listener.observedActivityStateChanged(hostOrServer, recentActivity);
						} catch(Throwable t) {
							LoggingManager.warn(ListenerBridge.class, "Error propagating ActivityListener event.", t);
						}
					}
				}
			}
		}
	}
	
	/**
	 * State holder for the activity of an ActivityMonitor so that changes in state
	 * can be detected and triggered.
	 */
	private static class ActivityState {
		/**
		 * Last state reported to listeners; read and written only by the polling thread.
		 */
		private boolean inActivity;
		private boolean outActivity;
		private boolean syncActivity;
		private boolean observedActivity;
		
		private ActivityState() {
			inActivity = false;
			outActivity = false;
			syncActivity = false;
			observedActivity = false;
		}
	}
	
	/**
	 * Determines if the state of activityMonitor has changed from the state in monitorState,
	 * then triggers an event to the listeners.
	 * 
	 * @param activityMonitor
	 * @param monitorState
	 */
	private void examineCounts( ActivityMonitor activityMonitor, ActivityState monitorState ) {
		// Counts are reduced to booleans, so only transitions between zero and nonzero fire
		// events; going from 1 to 2 reports nothing.
		activityMonitor.snapshot(_counts);
		
		boolean incActive = (_counts[ActivityMonitor.IN_INDEX] > 0);
		boolean outActive = (_counts[ActivityMonitor.OUT_INDEX] > 0);
		boolean syncActive = (_counts[ActivityMonitor.SYNC_INDEX] > 0);
		// Have to check both sets of checks, because incoming and outgoing could be true
		// while sync method calls could be false
		boolean observedActive = (outActive || syncActive || incActive);
		
		boolean inChanged = false;
		boolean outChanged = false;
		boolean syncChanged = false;
		boolean obsChanged = false;
		
		// XOR is true only when the current state differs from the last reported one.
		if( incActive ^ monitorState.inActivity )
		{
			inChanged = true;
			monitorState.inActivity = incActive;
		}
		
		if( outActive ^ monitorState.outActivity )
		{
			outChanged = true;
			monitorState.outActivity = outActive;
		}
		
		if( syncActive ^ monitorState.syncActivity )
		{
			syncChanged = true;
			monitorState.syncActivity = syncActive;
		}
		
		if( observedActive ^ monitorState.observedActivity ) {
			obsChanged = true;
			monitorState.observedActivity = observedActive;
		}
		
		// If anything has changed, then we need to know which side the Activity has occurred
		if( inChanged || outChanged || syncChanged || obsChanged ) {
			// The key is resolved only when something changed: a ConnectionToClient gives its key,
			// any other connection gives "Server".
			Object keyOrServer = null;
			
			Connection con = activityMonitor.getConnection();
			if( con instanceof ConnectionToClient ) {
				ConnectionToClient conClient = (ConnectionToClient)con; 
				keyOrServer = conClient.getKey();
			} else {
				keyOrServer = "Server";
			}
			
			// Events fire in the order in, out, sync, then observed, each carrying the new state.
			if( inChanged ) {
				_bridge.inActivityStateChanged( keyOrServer, monitorState.inActivity );
			}
			
			if( outChanged ) {
				_bridge.outActivityStateChanged( keyOrServer, monitorState.outActivity );
			}
			
			if( syncChanged  ) {
				_bridge.synchronousMethodActivityStateChanged( keyOrServer, monitorState.syncActivity );
			}
			
			if( obsChanged ) {
				_bridge.observedActivityStateChanged( keyOrServer, monitorState.observedActivity );
			}
		}
	}
	
	
	/**
	 * Examines all ActivityMonitors currently attached and determines if any of them have had a state change.
	 */
	private void examineActivitys() {
		Iterator iter = _monitors.entrySet().iterator();
		while(iter.hasNext()) {
			Map.Entry entry = (Map.Entry)iter.next();
			ActivityMonitor monitor = (ActivityMonitor)entry.getKey();
			ActivityState state = (ActivityState)entry.getValue();
			examineCounts(monitor, state);
		}
	}
	
	/*
	 (non-Javadoc)
	 * @see com.sengent.common.threading.StoppableRunnable#run()
	 */
	public final void run() {
		long start = 0;
		long toSleep = 0;
		
		while(super.stillAlive()) {
			try {
				start = System.currentTimeMillis();
				
				// With no listeners, polling is skipped and stored states stay as last reported.
				// The first poll after a listener is added reports changes relative to them.
				if(_bridge.hasListeners()) {
					examineActivitys();
				}
				
				// Sleep for the rest of the LOOP_DELAY_MS period after examining the Activity
				toSleep = (LOOP_DELAY_MS - (System.currentTimeMillis() - start));
				if(toSleep < 0) {
					toSleep = 0;
				}
				if(toSleep > 0) {
					// An interrupt only cuts the sleep short; the loop runs until stillAlive() is
					// false.
					try { Thread.currentThread().sleep(toSleep);} catch(Exception e) {}
				}
				
			} catch(Throwable t) {
				LoggingManager.severe(ActivityNotifier.class, "Error in ActivityNotifier", t);
			}
		}
	}
}
