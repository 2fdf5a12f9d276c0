/*
 * Keeps a fixed array of RemoteInvocationBridge slots whose index is also the request number, so a
 * response finds its bridge directly. getAvailableBridge claims slots round robin, remove frees
 * one, and signalAll clears them all at once.
 */
package com.calsatro.transport2.common;

import com.calsatro.transport2.common.exceptions.LocalException;

public class BridgeTable {

	private RemoteInvocationBridge[] _table;
	private volatile short _index;
	
	
	public BridgeTable(short size) {
		_index = -1;
		_table = new RemoteInvocationBridge[size];
	}
	
	/**
	 * Wraps to 0 at the table length, and also if the short counter has gone negative.
	 */
	private synchronized short incIndex() {
		_index++;
		if((_index >= _table.length) || (_index < 0))
			_index = 0;
		return _index;
	}
	
	
	public RemoteInvocationBridge getAvailableBridge() throws LocalException {
		RemoteInvocationBridge bridge;
		Object o = null;
		long count=0;
		short index=0;
		int timeout = 0;
		int size = _table.length;
		do {
			count++;
			index = incIndex();
			o = _table[index];
			// After more than five passes' worth of occupied probes, it sleeps 2 seconds and scans
			// again; the fourth time, it gives up. With size 10, each sleep follows 51 occupied
			// probes, and failure comes after three sleeps.
			if(count > size*5 && o != null) {
				if(++timeout > 3)
					break;
				try{ Thread.sleep(2000); }catch(Exception e){}
				count = 0;
			}
			if(o == null) {
				// The slot is rechecked under the table lock because another thread may have
				// claimed it; continue then jumps to the loop test, which still holds, so scanning
				// goes on.
				synchronized(_table) {
					o = _table[index];
					if(o != null)
						continue;
					bridge = new RemoteInvocationBridge(index);
					_table[index] = bridge;
				}
				return bridge;
			}
		} while (o != null);
		
		throw new LocalException("Unable to locate a free local invocation bridge slot!");
	}
	
	
	public RemoteInvocationBridge getBridge(short index) {
		return _table[index];
	}
	
	public void remove(RemoteInvocationBridge bridge) {
		synchronized(_table) {
			_table[bridge.getReqNum()] = null;
		}
	}

	public void signalAll() {
		int size = _table.length;
		RemoteInvocationBridge bridge;
		// Every slot is emptied, and each bridge that was present is given a null response.
		synchronized(_table) {
			for(short i=0; i<size; i++) {
				bridge = _table[i];
				_table[i] = null;
				if (bridge != null) {
					bridge.responseReceived(null);
				}
			}
		}
	}
	
}
