/*
 * Holds the per-client state on the DM side. It keeps the client's key, a game-and-map channel and
 * a game-log channel, both built with this box as their back-reference. It also keeps a status,
 * READY at the start, and a list of listeners told when the client goes idle or busy. The stub for
 * the client is looked up from the transport on each call and is not stored.
 */
package com.calsatro.d20.dm.transport.channel;

import com.calsatro.d20.common.transport.ChannelBoxListener;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.transport.exceptions.NotConnectedException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportServer;

import java.util.ArrayList;

public class ChannelBox {

	public enum STATUS{
		READY("ready"), UPDATING("updating"), WAITING("waiting");
		
		private String status;

		STATUS(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}
	
	private final ConnectionToClient.ClientKey _clientKey;
	
	private final TransportServer _transport;
	
	private final ArrayList<ChannelBoxListener> _listeners;
	
	private final Channel_GameAndMap _channelGameAndMap;
	
	private final Channel_GameLog _channelGameLog;
	
	private STATUS _status;
	
	
	
	public ChannelBox(DM dm, ConnectionToClient.ClientKey clientKey, TransportServer transport){
		_clientKey = clientKey;
		_transport = transport;
		_listeners = new ArrayList<ChannelBoxListener>(1);
		_channelGameAndMap = new Channel_GameAndMap(dm, this);
		_channelGameLog = new Channel_GameLog(this);
		_status = STATUS.READY;
	}
	
	public ConnectionToClient.ClientKey accessClientKey(){
		return _clientKey;
	}

	public STATUS getStatus() {
		return _status;
	}
	
	public void setStatus(STATUS status){
		_status = status;
	}
	
	/**
	 * Returns null when the transport reports the client as not connected, so callers must check
	 * for null before sending.
	 */
	public PCStubOnDM accessStub(){
		try {
			return (PCStubOnDM)_transport.accessStubForClient(_clientKey);
		} catch (NotConnectedException nce){
			return null;
		}
	}
	
	public Channel_GameAndMap accessChannel_GameAndMap(){
		return _channelGameAndMap;
	}
	
	public Channel_GameLog accessChannel_GameLog(){
		return _channelGameLog;
	}
	
	
	public void addChannelBoxListener(ChannelBoxListener listener){
		_listeners.add(listener);
	}
	
	public void removeChannelBoxListner(ChannelBoxListener listener){
		_listeners.remove(listener);
	}
	
	
	/**
	 * Skips null listeners. recognizeBusy below calls every entry with no such check.
	 */
	public void recognizeIdle(){
		for(ChannelBoxListener listener : _listeners){
			if(listener != null)
				listener.recognizeIdle();
		}
	}
	
	public void recognizeBusy(){
		for(ChannelBoxListener listener : _listeners)
			listener.recognizeBusy();
	}
}
