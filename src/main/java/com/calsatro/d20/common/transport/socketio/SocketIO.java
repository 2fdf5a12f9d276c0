/*
 * Creates the socket.io client socket used by SIOConnection, with automatic reconnection enabled,
 * and offers a static helper that generates hex identifiers.
 */
package com.calsatro.d20.common.transport.socketio;

import com.calsatro.transport.server.ConnectionToClient;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.bind.DatatypeConverter;

import org.json.JSONObject;

public class SocketIO
{
	
	private Socket _socket;
	private JSONObject _serverProperties;
	private HashMap <String, ConnectionToClient.ClientKey> _clientKeys;
	
	public SocketIO(JSONObject conf)
	{
		
	}
	public SocketIO()
	{
		Socket socketIO = null;
		IO.Options opts = new IO.Options();
		opts.reconnection = true;
		opts.path = "/socket.io/";
		try {
			// A malformed URI leaves the socket null rather than throwing.
			socketIO = IO.socket("http://relay.example:52301/", opts);
		} catch (URISyntaxException e) {
			socketIO = null;
		}
		_socket = socketIO;
	}
	
	/**
	 * Hashes the default locale, the current time in seconds and a random number below one billion
	 * with MD5, which gives 32 uppercase hex characters; if hashing fails, it returns "ID"
	 * followed by the seconds timestamp.
	 */
	public static String generateUniqueID()
	{
		String key = "ID";
		try
		{
			SecureRandom rand = new SecureRandom();
			int upper = 1000000000;
			int result = rand.nextInt(upper);
			
			String stamp = String.valueOf(System.currentTimeMillis()/1000);
			String uniqueID = Locale.getDefault() + Integer.valueOf(stamp).toString() + result;
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(uniqueID.getBytes());
			byte[] digest = md.digest();
			uniqueID = DatatypeConverter.printHexBinary(digest).toUpperCase().replace("-", "");
			
			return uniqueID;
		}
		catch(Exception e){ e.printStackTrace(); }
		return key + String.valueOf(System.currentTimeMillis()/1000);
	}
	
	public Socket getSocket()
	{
		return _socket;
	}
	
	public JSONObject getServerProperties()
	{
		return _serverProperties;
	}
}
