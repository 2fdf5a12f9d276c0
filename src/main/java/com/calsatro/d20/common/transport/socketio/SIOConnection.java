/*
 * Wraps the socket.io client socket that all channels share, announces this peer on connect and
 * sends messages as numbered packets. The constructor copies the host flag and connection UUID out
 * of the ConnectionConfig properties and registers listeners for server events. It connects only
 * after that, so the listeners are in place before the first event. The properties object is
 * shared with ConnectionConfig and rewritten by the listeners: the ID is dropped on disconnect and
 * restored on each connect, and the session name follows the server.
 */
package com.calsatro.d20.common.transport.socketio;

import com.google.gson.JsonObject;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.serialization.StateSerializer;
import com.calsatro.d20.common.transport.socketio.message.Message;
import com.calsatro.d20.dm.DM;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;

import io.socket.client.Ack;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

/*
 * Handles the updates sent from connected clients to server.
 * */
public class SIOConnection {

 private static final Logger logger = LoggingManager.getLogger(SIOConnection.class);

 private SocketIO socketio;

 private List < ConnectionHandler > connectionHandlers;
 private Map < String, List < MessageHandler >> messageHandlers;
 private Map < String, List < PresenceHandler >> presenceHandlers;

 private Map < String, String[] > dataByMultipartUuid;
 private String connectionUuid;
 private String hostUuid;

 private JSONObject _serverProperties;
 /**
  * Client keys recorded by the registerClient listener, at most one per client ID; an existing
  * entry is never replaced.
  */
 private HashMap < String, ConnectionToClient.ClientKey > _clientKeys = new HashMap < > ();

 private boolean _isHost = false;

 /**
  * Handles the updates sent from connected clients to server and vice-versa.
  * 
  * @param config The socket set up properties stored within a JSON Object.
  */
 public SIOConnection(ConnectionConfig config) {
  this.connectionHandlers = new ArrayList < > ();
  this.messageHandlers = new HashMap < > ();
  this.presenceHandlers = new HashMap < > ();
  this.dataByMultipartUuid = new HashMap < > ();

  this._serverProperties = config.getSocketIOConfig();
  // The config must hold a Boolean under IS_HOST and a String under ID, or these casts throw.
  this._isHost = (Boolean) _serverProperties.get(ConnectionConfig.SOCKET.IS_HOST.getName());
  this.connectionUuid = (String) _serverProperties.get(ConnectionConfig.SOCKET.ID.getName());

  logger.debug("Create new connection with UUID: " + this.connectionUuid);

  socketio = new SocketIO();

  socketio.getSocket().on( "connect", new Emitter.Listener()
	  {
		  @Override
		  public void call(Object... args)
		  {
			  // Puts back the ID that the disconnect listener removes; reconnection is enabled, so
			  // this listener runs again after every reconnect.
			  _serverProperties.put(ConnectionConfig.SOCKET.ID.getName(), connectionUuid);
			  LoggingManager.debug(getClass(), "json to string: "+_serverProperties.toString());
			  // The property JSON is sent as a string, under hostConnect for a host and
			  // clientConnect otherwise.
			  if(_isHost)
				  socketio.getSocket().emit("hostConnect", _serverProperties.toString());
			  else
				  socketio.getSocket().emit("clientConnect", _serverProperties.toString());
		  }
	  }
  ).on("registerSessionName", new Emitter.Listener()
   {
    @Override
    public void call(Object... args)
	{
     // Non-string arguments are skipped; if there are several strings, each one overwrites the
     // session name and the last one stays.
     for(Object sessionName : args)
      if(sessionName instanceof String)
      {
       System.out.println("received " + (String) sessionName);
       if(_serverProperties.has(ConnectionConfig.SOCKET.SESSION_NAME.getName())
        && _serverProperties.get(ConnectionConfig.SOCKET.SESSION_NAME.getName()).equals((String) sessionName))
        _serverProperties.remove(ConnectionConfig.SOCKET.SESSION_NAME.getName());
       _serverProperties.put(ConnectionConfig.SOCKET.SESSION_NAME.getName(), (String) sessionName);
      }
	 }
   }
  ).on( "event", new Emitter.Listener()
	  {
		  @Override
		  public void call(Object... args)
		  {
		  }
	  }
  ).on( "registerClient", new Emitter.Listener()
	  {
		  @Override
		  public void call(Object... args)
		  {
			  String clientID = "";
            ConnectionToClient.ClientKey clientKey = null;
			  // Only the last string argument counts as the client ID. The key lookup casts the
			  // app to DM, so on a non-DM app the exception is caught and nothing is recorded.
			  for(Object o : args)
				  if(o instanceof String)
				  {
					  clientID = (String) o;
						try{clientKey = ((DM)Rules.getInstance().getAbstractApp()).accessClientKey(clientID);}
						catch(Exception e){clientKey = null;}
				  }
			  if(!_clientKeys.containsKey(clientID) && clientKey != null)
			  {
				  _clientKeys.put(clientID, clientKey);
				  System.out.println("registered " + clientID + ":" + clientKey.getClientID() + " to this session.");
			  }
		  }
	  }
  ).on( "receiveFromClient", new Emitter.Listener()
	  {
          @Override
		  public void call(Object... args)
		  {
		  }
	  }
  ).on("receiveFromHost", new Emitter.Listener()
	  {
          @Override
		  public void call(Object... args)
		  {
		  }
	  }
  ).on("fromHost", new Emitter.Listener()
	  {
          @Override
		  public void call(Object... args)
		  {
		  }
	  }
  ).on("fromClient", new Emitter.Listener()
	  {
          @Override
		  public void call(Object... args)
		  {
		  }
	  }
  ).on( "disconnect", new Emitter.Listener()
	  {

          @Override
		  public void call(Object... args)
		  {
			  _serverProperties.remove(ConnectionConfig.SOCKET.ID.getName());
		  }

	  }
);

  socketio.getSocket().connect();
 }

 public String getConnectionUuid() {
  return connectionUuid;
 }

 public Socket getSocket() {
  return socketio.getSocket();
 }

/**
 * Only logs; publish passes the channel name with every emit instead.
 */
public void subscribe(String channel, boolean withPresence)
 {
  logger.debug("Subscribe to channel: " + channel);
 }

 public void publish(String channel, Message message) throws TransportException {
  logger.debug("Publish message [{}] with channel: {}", message, channel);

  String serialized;
  try {
   serialized = StateSerializer.getInstance().serialize(message);
  } catch (Exception e) {
   throw new TransportException("Error to serialize message", e);
  }
  logger.debug("Message serialized [{}]", serialized);

  Map < String, Object > meta = new HashMap < > ();
  // A null recipient, which Channel treats as every peer, is sent as "ALL".
  meta.put("toUuid", message.getToConnUuid() == null ? "ALL" : message.getToConnUuid());
  meta.put("fromUuid", message.getFromConnUuid());

  // The packet count is the encoded byte length divided by 24576 and rounded up, while slicing
  // counts characters. For 50000 single-byte characters, 50000 / 24576 is 2 remainder 848, which
  // gives 3 packets.
  int length = serialized.getBytes().length;
  int totalSizeInChars = serialized.length();
  int packets = length / 24576;
  if (length % 24576 > 0) {
   packets++;
  }

  // The added 1 makes the slices cover the whole string within the counted packets, and the last
  // slice is clamped to the string length; in the 50000-character case, 50000 / 3 + 1 = 16667
  // gives slices 0-16667, 16667-33334 and 33334-50000.
  int packetSizeInChars = (totalSizeInChars / packets) + 1;
  // One UUID shared by every packet of this message, together with 1-based packet numbers and the
  // total count, lets the receiver put the parts back together.
  String multipartUuid = UUID.randomUUID().toString();

  logger.debug("Message metadata: [totalSizeInChars: {} - packets: {} - packetSizeInChars: {}]", totalSizeInChars, packets, packetSizeInChars);

  try {
   int packet = 0;
   int endIndex = 0;
   while (endIndex < totalSizeInChars) {
    packet++;
    int startIndex = endIndex;
    endIndex = endIndex + packetSizeInChars;
    if (endIndex > totalSizeInChars) {
     endIndex = totalSizeInChars;
    }

    logger.debug("Slice message packet {} from {} to {} ", packet, startIndex, endIndex);
    String data = serialized.substring(startIndex, endIndex);
    logger.debug("Sliced data of packet {}: {}", packet, data);

    JsonObject messageToSend = new JsonObject();
    messageToSend.addProperty("packet", packet);
    messageToSend.addProperty("packets", packets);
    messageToSend.addProperty("multipartUuid", multipartUuid);
    messageToSend.addProperty("data", data);
    messageToSend.addProperty("retries", 0);

    // Each packet goes out as its own "message" event carrying the same meta map and channel name.
    socketio.getSocket().emit("message", meta, channel, messageToSend, new Ack() {
      @Override
      public void call(Object... args) {
       JSONObject object = (JSONObject) args[0];
      }
     }

    );
   }
  } catch (Exception e) {
   logger.error("Error to publish message [" + message + "]: " + e.getMessage(), e);
   // Any emit failure stops the remaining packets and surfaces as a TransportException that names
   // the request UUID.
   throw new TransportException("Error to publish message with req " + message.getReqUuid(), e);
  }
 }

 public void addConnectionHandler(ConnectionHandler connectionHandler) {
  connectionHandlers.add(connectionHandler);
 }

 public void addMessageHandler(String channelId, MessageHandler messageHandler) {
  List < MessageHandler > messageHandlers = this.messageHandlers.computeIfAbsent(channelId, k -> new ArrayList < > ());
  messageHandlers.add(messageHandler);
 }

 public void addPresenceHandler(String channelId, PresenceHandler presenceHandler) {
  List < PresenceHandler > presenceHandlers = this.presenceHandlers.computeIfAbsent(channelId, k -> new ArrayList < > ());
  presenceHandlers.add(presenceHandler);
 }

 public void shutdown() {
  socketio.getSocket().disconnect();
 }

 /**
  * Computed once and cached: the hardware address of the first interface with an IPv4 address, or
  * a random UUID when none is found.
  */
 public String getHostUuid() {
  if (hostUuid != null) {
   return hostUuid;
  }

  hostUuid = getMacAddress();
  if (hostUuid == null) {
   hostUuid = UUID.randomUUID().toString();
  }
  return hostUuid;
 }

    private String getMacAddress() {
        try {
            Enumeration<NetworkInterface> e;
            e = NetworkInterface.getNetworkInterfaces();
            while(e.hasMoreElements())
            {
                NetworkInterface ni = e.nextElement();
                // Loopback and point-to-point interfaces are skipped; the first remaining
                // interface that has any IPv4 address is used.
                if(ni.isLoopback()||ni.isPointToPoint())
                    continue;
                for( Enumeration<InetAddress> addresses = ni.getInetAddresses(); addresses.hasMoreElements();)
                {
                    InetAddress address = addresses.nextElement();
                    if(address instanceof Inet4Address )
                    {
                        byte[] mac = ni.getHardwareAddress();
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i < mac.length; i++) {
                            // Each byte becomes two uppercase hex digits, joined by hyphens; for
                            // example, bytes 0x0A and 0xFF give "0A-FF".
                            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                        }
                        return sb.toString();
                    }
                }
            }
        } catch (Exception e1) {
            // Any failure, including an interface without a hardware address, leads to null, so
            // getHostUuid falls back to a random UUID.
            e1.printStackTrace();
        }
        return null;
    }
}
