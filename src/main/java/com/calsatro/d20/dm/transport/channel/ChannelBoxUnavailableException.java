/*
 * A checked exception that carries the key of the client whose channel box could not be provided.
 */
package com.calsatro.d20.dm.transport.channel;

import com.calsatro.transport.server.ConnectionToClient;

public class ChannelBoxUnavailableException extends Exception {

	private ConnectionToClient.ClientKey _clientKey;
	
	public ChannelBoxUnavailableException(ConnectionToClient.ClientKey clientKey){
		_clientKey = clientKey;
	}
	
	public ConnectionToClient.ClientKey getClientKey(){
		return _clientKey;
	}
}
