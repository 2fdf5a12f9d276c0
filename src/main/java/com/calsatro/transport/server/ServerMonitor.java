/*
 * Watches every open client connection from two long-running polling loops that share one rotating
 * queue. New sockets are wrapped, pushed to the front and announced to the TransportServer. Each
 * pass pops the head connection. If it has bytes waiting, it goes to the Receiver. If it has been
 * silent past the heartbeat timeout and is no longer active, it is dropped. Otherwise it is
 * re-appended at the tail. Dropped connections leave the lookup map, are closed, and are reported
 * through clientDisconnected. shutdown stops the loops and closes whatever is still queued.
 */
package com.calsatro.transport.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.activity.ActivityListener;
import com.calsatro.transport.activity.ActivityNotifier;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

final class ServerMonitor extends ThreadedQueue {
	/**
	 * EMPTY_QUEUE_DELAY_MS is the back-off when nothing is queued. PAUSE_DELAY_MS is the gap
	 * between two connection checks.
	 */
	private static final long
		EMPTY_QUEUE_DELAY_MS = 1000L,
		PAUSE_DELAY_MS = 100L;
	
	private TransportServer _server;
	private ActivityNotifier _activityNotifier;	
	private Receiver _receiver;
	private Queue _queue;
	private Class _stubClass;

	protected ServerMonitor(TransportServer server, Receiver receiver, Class stubClass) {
		super("Server.Monitor", 2, 2);
		
		_server = server;
		_receiver = receiver;
		_stubClass = stubClass;
		setWaitTime(Long.MAX_VALUE);
		setTimeOut(3);
		
		_activityNotifier = new ActivityNotifier();
		_queue = new Queue();
		
		// dispatch ignores its argument and loops until stillAlive is false, so each of the two
		// null items keeps one polling loop running.
		addForDispatching(null);
		
		Thread t = Thread.currentThread();
		try {			
			//sleep 50 ms before starting the second monitor thread
			t.sleep(50);
		} catch(Exception ex) {}
			
		addForDispatching(null);
	}

	@Override
	protected void handleThreadException(Throwable t) {
		LoggingManager.severe(ServerMonitor.class, "Uncaught Throwable in Server.Monitor", t);
	}
	
	/**
	 * Signals death to activity listeners first, then terminates the loops, then closes and clears
	 * what remains. A termination error is only logged, so sockets are closed either way.
	 */
	protected final void shutdown() {
		_activityNotifier.signalDeath();
		
		try {
			super.terminate();
			LoggingManager.info(ServerMonitor.class, "Server.Monitor shutdown.");
		} catch (Exception ex) {
			LoggingManager.warn(ServerMonitor.class, "Error shutting down Server.Monitor", ex);
		}
		
		_queue.closeAll();
		_queue.clear();

		LoggingManager.info(ServerMonitor.class, "Server.Monitor - All client sockets closed.");
	}

	ConnectionToClient getClient(ConnectionToClient.ClientKey clientKey) {
		return _queue.getClient(clientKey);
	}

	/**
	 * Returns an unmodifiable snapshot, not a live view.
	 */
	synchronized List getAllClientKeys() {
		return _queue.getAllClientKeys();
	}
	
	public void addActivityListener(ActivityListener listener) {
		_activityNotifier.addActivityListener(listener);
	}
	
	public void removeActivityListener(ActivityListener listener) {
		_activityNotifier.removeActivityListener(listener);
	}
	
	/**
	 * If constructing the connection throws IOException, nothing is queued and no one is notified.
	 * addFirst puts the new connection at the head, so it is checked on the very next pop.
	 */
	protected final void addNewConnection(Socket socket) throws IOException {
		ConnectionToClient cCon = new ConnectionToClientImpl(_server, socket, _stubClass, _activityNotifier);
		_queue.push(cCon);
		wakeUp();
		
		_server.clientConnected(cCon.getKey());
	}

	protected void dispatch(Object obj) {	
		ConnectionToClient cCon = null;
			
		while(stillAlive()) {
			cCon = null;
			
			boolean reinsert = true;
			boolean slept = false;
			
			try {
				// Popping removes the connection from the list under the queue lock, so the two
				// loops never check the same connection at once.
				cCon = _queue.queuePop();
				if(cCon == null) {
					slept = true;
					
					Thread t = Thread.currentThread();
					try {
						t.sleep(EMPTY_QUEUE_DELAY_MS);
					} catch(Exception ex) {}
						
					continue;
				}
					
				// A connection whose reading flag is set is re-queued untouched.
				if(!cCon.isReading()) {
					if(cCon.isClosed()) 
						reinsert = false;
					else {
						//Ask for available
						int available = cCon.available();
						if(available > 0)
							_receiver.addForDispatching(cCon);
						else {
							// For example, with a heartbeat timeout of 30000 ms and last input
							// 45000 ms ago, diff exceeds the timeout and isCurrentlyActive is
							// asked. If it is true, the timestamp is reset and the next check
							// comes one full timeout later. If it is false, the connection is
							// dropped.
							long diff = System.currentTimeMillis() - cCon.getLastIncomingTimestamp();
															
							if (diff > CommonProperties.getHeartbeatTimeoutInterval()) {
								// If we haven't heard from this connection within the heartbeat timeout,
								// recheck to see if it is currently active.
								// If it is active, then re-process the same check after another timeout.
								if (cCon.isCurrentlyActive())
									cCon.resetIncomingTimestamp();
								else {										
									LoggingManager.info(ServerMonitor.class, "Closing connection, client no longer active: " + cCon.toString());
									//Host has disconnected and not responded to heartbeat checks
									reinsert = false;
								}
							}
						}
					}
				}
				
			} catch(Exception ex) {
				// Any exception during a check drops that connection rather than re-queuing it.
				reinsert = false;
				
				LoggingManager.warn(ServerMonitor.class, "Error in Server.Monitor", ex);
				
			} finally {
				// The finally block decides the connection's fate. Either it rotates to the tail,
				// or it leaves the map, is closed if still open, and clientDisconnected fires with
				// its key.
				if(cCon != null) {
					if(reinsert) 
						_queue.queue(cCon);
					else {
						_queue.dropFromMap(cCon);
						if(!cCon.isClosed()) {
							cCon.close();
						}
						_server.clientDisconnected(cCon.getKey());
						if(LoggingManager.isLoggingEnabled(ServerMonitor.class, LoggingManager.DEBUG)) 
							LoggingManager.debug(ServerMonitor.class, "Removed closed client: " + cCon.toString());
					}
				}
			}
			
			// No extra pause after the empty-queue sleep, which already waited a full second.
			if(!slept) {
				Thread t = Thread.currentThread();
				try {
					//sleep between each read
					t.sleep(PAUSE_DELAY_MS);
				} catch(Exception ex) {}
			}
		}
		
		LoggingManager.debug(ServerMonitor.class, "Server.Monitor thread exiting.");
	}

	@SuppressWarnings("serial")
	private class Queue extends LinkedList {
		private LinkedHashMap _map = new LinkedHashMap();
		
		public synchronized void clear() {
			_map.clear();
			super.clear();
		}
		
		public synchronized int size() {
			return super.size();
		}
		
		/**
		 * Not synchronized itself, but push and queue call it while holding the queue lock. It
		 * scans every stored key and matches only when compareTo returns exactly 1. A
		 * non-ClientKey argument gives false.
		 */
		public boolean containsKey(Object key) {	
			if(!(key instanceof ConnectionToClient.ClientKey)) 
				return false;
			
			ConnectionToClient.ClientKey sk = (ConnectionToClient.ClientKey)key;
			
			Set keys = _map.keySet();
			for(Object k : keys) {
				ConnectionToClient.ClientKey ck = (ConnectionToClient.ClientKey)k;
				if(ck.compareTo(sk)==1) 
					return true;
				else 
					continue;
			}
			
			return false;
		}
		
		private synchronized ConnectionToClient queuePop() {
			if(super.size() != 0)
				return (ConnectionToClient)super.removeFirst();
			else
				return null;
		}
		
		private synchronized void push(ConnectionToClient cCon) {
			ConnectionToClient.ClientKey key = cCon.getKey();
						
			// Removing before putting moves the key to the end of the map's insertion order.
			// Either branch leaves the map holding the given connection.
			if(containsKey(key)) {
				_map.remove(key);
				_map.put(key, cCon);
			} else {
				_map.put(key, cCon);
			}
			super.addFirst(cCon);
		}
		
		private synchronized void queue(ConnectionToClient cCon) {
			ConnectionToClient.ClientKey key = cCon.getKey();
			if(containsKey(key)) {
				_map.remove(key);
				_map.put(key, cCon);
			} else {
				_map.put(key, cCon);
			}
			// addLast gives the round-robin: a checked connection waits behind all the others.
			super.addLast(cCon);
		}
		
		private synchronized ConnectionToClient getClient(ConnectionToClient.ClientKey key) {
			return (ConnectionToClient)_map.get(key);
		}
		
		private synchronized List getAllClientObjects() {
			Collection col = _map.values();
			ArrayList list = new ArrayList(col.size());
			list.addAll(col);
			
			return Collections.unmodifiableList(list);
		}
		
		/**
		 * Keys come in map insertion order. contains filters duplicates and anything that is not a
		 * ClientKey is skipped.
		 */
		private synchronized List getAllClientKeys() {
			ArrayList<ConnectionToClient.ClientKey> keys = new ArrayList<ConnectionToClient.ClientKey>();
			
			for(Object o : _map.keySet()) {			
				if(o instanceof ConnectionToClient.ClientKey) {
					ConnectionToClient.ClientKey key = (ConnectionToClient.ClientKey)o;
					if(!keys.contains(key)) 
						keys.add(key);
				} else 
					continue;
			}			
			
			return Collections.unmodifiableList(keys);
		}
		
		/**
		 * Only connections still in the list are closed.
		 */
		private synchronized void closeAll() {
			int num = super.size();
			
			Iterator iter = super.iterator();
			while(iter.hasNext()) {
				ConnectionToClient cCon = (ConnectionToClient)iter.next();
				cCon.close();
			}
			
			LoggingManager.debug(Queue.class, "Closed " + num + " remaining connections");
		}
		
		/**
		 * Only the map entry is removed, because the caller has already popped the connection from
		 * the list.
		 */
		private synchronized void dropFromMap(ConnectionToClient cCon) {
			ConnectionToClient.ClientKey key = cCon.getKey();
			
			_map.remove(key);
		}
	}	
}
