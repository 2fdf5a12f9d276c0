/*
 * Client-side connection to the server that frames each message with a leading byte: doWriteObject
 * sends a marker of 1 followed by the serialized object, while logoff and ping send only a code
 * byte. doReadObject reads the header first and deserializes an object only when the header is not
 * the session-closed code. Every outgoing write bumps the write counter and the shared
 * last-outgoing timestamp.
 */
package com.calsatro.transport2.client;

import com.calsatro.transport2.common.CommonProperties;
import com.calsatro.transport2.common.Connection;
import com.calsatro.transport2.common.activity.ActivityNotifier;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;

public final class ConnectionToServer extends Connection {

	/**
	 * Volatile because writer threads set it while getlastOutgoingTimestamp may be read from
	 * another thread; it starts at construction time.
	 */
	private volatile long _lastOutgoingTimestamp = System.currentTimeMillis();
	
	protected ConnectionToServer(Socket sock, ActivityNotifier activityNotifier) throws IOException {
		super(sock,activityNotifier);
	}
	
	public final Object getSource() {
		return "Server";
	}
	
	protected long getlastOutgoingTimestamp() {
		return _lastOutgoingTimestamp;
	}
	
	protected Object doReadObject() throws IOException, ClassNotFoundException {
		byte header = _in.readByte();
		Object obj = null;
		// header 33: the server has closed this session, no object follows
		if (header != CommonProperties.SESSION_CLOSED_CODE){
			try {
				_activityMonitor.startIncomingActivity();
				obj = _in.readObject();
			} finally {
				_activityMonitor.stopIncomingActivity();
			}
		}
		
		// The read is counted even for a session-closed header, before the exception is thrown.
		_numberOfReads++;
		
		if ( header == CommonProperties.SESSION_CLOSED_CODE )
			throw new ClientMonitor.SessionClosedException();
		
		return obj;
	}
	
	protected void doWriteObject(Serializable obj) throws IOException {
		_out.writeByte(1);
		_out.writeObject(obj); 
		_out.flush();
		_numberOfWrites++;
		_lastOutgoingTimestamp = System.currentTimeMillis();
	}
	
	protected synchronized void logoff() throws IOException {
		_out.writeByte(CommonProperties.LOGOFF_CODE);
		_out.flush();
		_numberOfWrites++;
		_lastOutgoingTimestamp = System.currentTimeMillis();
	}
	
	protected synchronized void ping() throws IOException {
		_out.writeByte(CommonProperties.PING_CODE);
		_out.flush();
		_numberOfWrites++;
		_lastOutgoingTimestamp = System.currentTimeMillis();
	}

}
