/*
 * Socket connection to one client. init builds its ClientKey from the remote host address and
 * port. It records when input last arrived, for the monitor's heartbeat check. It holds a reading
 * flag that the monitor checks before polling, and lazily creates the stub used to call the
 * client. Each incoming frame is a header byte followed by a serialized object, except for ping
 * and logoff frames, which carry no object.
 */
package com.calsatro.transport.server;

import EDU.oswego.cs.dl.util.concurrent.SynchronizedBoolean;

import com.calsatro.transport.CommonProperties;
import com.calsatro.transport.ConnectionImpl;
import com.calsatro.transport.activity.ActivityNotifier;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketIOConnectionToClientImpl extends ConnectionImpl implements ConnectionToClient {
	private ClientKey _key;
	/**
	 * Volatile because it is written by whichever thread reads the socket and read by the monitor
	 * loops.
	 */
	private volatile long _lastIncomingTimestamp;
	private TransportServer _server;
	private Class _stubClass;
	private ServerToClientStub _stub;
	private SynchronizedBoolean _isReading;
	private Object _stubLock;
	
	protected SocketIOConnectionToClientImpl(TransportServer server, Socket sock, Class stubClass, ActivityNotifier activityNotifier) throws IOException {
		super(sock, activityNotifier);
		
		_server = server;
		_stubClass = stubClass;
		_stub = null;
		_stubLock = new Object();
		_isReading = new SynchronizedBoolean(false);
	}

	@Override
	protected void init() throws IOException {		
		InetSocketAddress remoteAddress = (InetSocketAddress)_socket.getRemoteSocketAddress();		
		_key = new ClientKey(remoteAddress.getAddress().getHostAddress(), remoteAddress.getPort());
		_lastIncomingTimestamp = System.currentTimeMillis();
	}

	public void associateClientID(Serializable clientID) {
		// Mutates the shared key object that ServerMonitor's map already holds.
		_key.setClientID(clientID);
	}
	
	public ClientKey getKey() {
		return _key;
	}
	
	public boolean isReading() {
		return _isReading.get();
	}
	public void setReading(boolean reading) {		
		_isReading.set(reading);
	}
	
	public long getLastIncomingTimestamp() {
		return _lastIncomingTimestamp;
	}
	public void resetIncomingTimestamp() {
		_lastIncomingTimestamp = System.currentTimeMillis();
	}

	/**
	 * The stub is created once, under _stubLock. If reflection fails, a RuntimeException is thrown
	 * and _stub stays null, so the next call tries again.
	 */
	public ServerToClientStub accessStub() {
		synchronized(_stubLock) {
			if(_stub == null) {
				try {
					Constructor cons = _stubClass.getConstructor(new Class[] {TransportServer.class, ClientKey.class});
					_stub = (ServerToClientStub)cons.newInstance(new Object[] {_server, _key});
	
				} catch (Exception ex) {
					throw new RuntimeException("Unable to create server stub for client: " + _key.toString(), ex);
				}
			}
		}
		
		return _stub;
	}
	
	protected Object doReadObject() throws IOException, ClassNotFoundException{			
		byte header = _in.readByte();

		Object obj = null;
		// Ping and logoff frames consist of the header byte alone.
		if(header == CommonProperties.PING_CODE || header == CommonProperties.LOGOFF_CODE) {
			//End and logoff headers carry no object
		} else {
			try {
				_activityMonitor.startIncomingActivity();
				
				obj = _in.readObject();
			} finally {
				_activityMonitor.stopIncomingActivity();
			}
		}
		
		// Every frame, pings included, counts as a read and refreshes the timestamp, so a pinging
		// client survives the monitor's heartbeat timeout.
		_numberOfReads++;
		_lastIncomingTimestamp = System.currentTimeMillis();
		
		// A ping returns null and a logoff raises LogoffException, after the timestamp update.
		if(header == CommonProperties.PING_CODE) 
			return null;
		else if(header == CommonProperties.LOGOFF_CODE)
			throw new Receiver.LogoffException();
		else
			return obj;		
	}
		
	public String toString() {
		return _key.toString();
	}
	
	protected void doWriteObject(Serializable obj) throws IOException {		
		// The header byte is always 1 on the way out.
		_out.writeByte(1);
		_out.writeObject(obj);			
		_out.flush();
		_numberOfWrites++;
	}
}
