/*
 * Holds the JSON properties a socket.io connection announces when it connects: its ID, owner,
 * username, host flag, host ID and session name. The SOCKET enum supplies the keys, and each key's
 * name string is the JSON property name sent over the socket. The returned object is live, and
 * SIOConnection edits it after connecting, so both classes share the same instance.
 */
package com.calsatro.d20.common.transport.socketio;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;

import org.json.JSONObject;

public class ConnectionConfig {	
	/**
	 * The name string is used as the JSON key, not the constant name; for example, IS_HOST becomes
	 * "IsHostingClient".
	 */
	public static enum SOCKET {
	    ID("ID"),
	    OWNER_ID("OwnerID"),
	    USERNAME("Username"),
	    IS_HOST("IsHostingClient"),
	    SESSION_NAME("SessionName"),
	    HOST_ID("HostID");
	    
	    private String name;
	    
	    private SOCKET(String name) {
	    	this.name = name;
	    }
	    
	    public String getName() {
	    	return name;
	    }
	}
	
	private JSONObject _serverProperties;
	
	/**
	 * Builds the configuration from the running application.
	 * @param id
	 */
	public ConnectionConfig(String id) {
		AbstractApp app = Rules.getInstance().getAbstractApp();
		String username = app.accessUsername();
		String session = app.accessCampaign().getRoot().getName();
        _serverProperties = new JSONObject();
        _serverProperties.put(SOCKET.ID.getName(), id);
        _serverProperties.put(SOCKET.OWNER_ID.getName(), username);
        _serverProperties.put(SOCKET.USERNAME.getName(), username);
        // Boxed to Boolean because SIOConnection reads this entry back with a Boolean cast; the
        // value is true only when the running app is a DM.
        _serverProperties.put(SOCKET.IS_HOST.getName(), (Object)(app instanceof DM));
        _serverProperties.put(SOCKET.HOST_ID.getName(), "");
        _serverProperties.put(SOCKET.SESSION_NAME.getName(), session);	
	}
	
	public ConnectionConfig(String id, String ownerID, String user, boolean isHost, String hostID, String session) {
		this._serverProperties = new JSONObject();
        _serverProperties.put(SOCKET.ID.getName(), id);
        _serverProperties.put(SOCKET.OWNER_ID.getName(), ownerID);
        _serverProperties.put(SOCKET.USERNAME.getName(), user);
        _serverProperties.put(SOCKET.IS_HOST.getName(), (Object)isHost);
        _serverProperties.put(SOCKET.HOST_ID.getName(), hostID);
        _serverProperties.put(SOCKET.SESSION_NAME.getName(), session);	
	}
	
	public JSONObject getSocketIOConfig() {
		return _serverProperties;
	}
}
