/*
 * Server's view of one client connection: a ClientKey identity, a reading flag that keeps one
 * reader at a time, a stub for calling the client, and a timestamp of the last incoming activity.
 */
package com.calsatro.transport.server;

import com.calsatro.transport.Connection;

import java.io.Serializable;

public interface ConnectionToClient extends Connection
{
	/**
	 * Named values for setReading; true means a worker is currently draining the connection.
	 */
	public static final boolean READING = true;
	public static final boolean IDLE = false;
	
	/**
	 * Identity of a client connection. Equality and hashCode use only the "/host:port" string, so
	 * setting the client ID later never changes a key's hash or equality while it sits in a hash
	 * collection.
	 */
	public static class ClientKey implements Serializable,Comparable<ClientKey>
	{
		private static final long serialVersionUID = -2467872140913549505L;
		private String _hostAddress;
		private int _port;
		private Serializable _socketID;
		private String _fullNetAddress;
		private Serializable _clientID;
		/**
		 * Transient, so it is lost on serialization and reads back as null.
		 */
		private transient String connUuid;
		
		public ClientKey( String hostAddress, int port )
		{
			_hostAddress = hostAddress;
			_port = port;
			
			// For host h and port 4000 this yields "/h:4000".
			_fullNetAddress = new StringBuilder().append( '/' ).append( hostAddress ).append( ':' ).append( port ).toString();

			_clientID = null;
			_socketID = null;
		}
		
		public String getHostAddress()
		{
			return _hostAddress;
		}
		
		public Serializable getSocketID()
		{
			return _socketID;
		}
		
		public int getPort()
		{
			return _port;
		}
		
		public String getFullNetAddress()
		{
			return _fullNetAddress;
		}
		
		/**
		 * Getter and setter both lock the key, so an ID set after the key is shared is visible to
		 * other threads.
		 */
		public synchronized Serializable getClientID()
		{
			return _clientID;
		}
		
		public synchronized void setClientID( Serializable clientID )
		{
			_clientID = clientID;
		}
		
		
		public String getConnUuid() {
			return connUuid;
		}

		public void setConnUuid(String connUuid) {
			this.connUuid = connUuid;
		}

		@Override
		public boolean equals( Object obj )
		{
			if( obj instanceof ClientKey )
				return _fullNetAddress.equals( ((ClientKey)obj)._fullNetAddress );
			else
				return false;
		}
		
		@Override
		public int hashCode()
		{
			return _fullNetAddress.hashCode();
		}
		
		@Override
		public String toString()
		{
			// With ID abc at /h:4000 this prints "abc" (/h:4000); an unset ID prints NOID.
			String clientID = (_clientID != null)? _clientID.toString():"NOID";
			String netAddress = (_fullNetAddress != null)? _fullNetAddress:"NOADDR";
			
			return '"' + clientID + "\" (" + netAddress + ')';
		}

		@Override
		public int compareTo(ClientKey o) {
			if(this == null)
				return 0;
			if(o == null)
				return 0;
			if(this._hostAddress != null && o._hostAddress != null && this._hostAddress.equals(o._hostAddress)) {
				if(this._clientID != null && o._clientID != null && this._clientID.equals( o._clientID))
				return 1;
			}
			return 0;
		}
	}
	
	public ClientKey getKey();
	
	public boolean isReading();

	public void setReading( boolean reading );
	
	public ServerToClientStub accessStub();
	
	public void associateClientID( Serializable clientID );
	
	public long getLastIncomingTimestamp();
	
	public void resetIncomingTimestamp();
}
