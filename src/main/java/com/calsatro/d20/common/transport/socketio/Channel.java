/*
 * Binds one named channel on a shared SIOConnection and passes its traffic to handlers registered
 * here. The constructor registers a filter with the connection and then subscribes. Incoming
 * messages that this connection sent, or that are addressed to another connection, are dropped
 * before any handler sees them. Each remaining message goes to every message handler on a pooled
 * thread, while connection status changes are relayed on the calling thread. Publishing stamps the
 * sender's connection UUID, which is how each peer's filter recognises its own echoes.
 */
package com.calsatro.d20.common.transport.socketio;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.transport.socketio.message.Message;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.util.HasContent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.Logger;

public class Channel {

	private static final Logger logger = LoggingManager.getLogger(Channel.class);

	SIOConnection conn;
	private String channelId;
	private List<MessageHandler> messageHandlers;
	private List<ConnectionHandler> connectionHandlers;

	/**
	 * Shared pool named "Channel" obtained from Rules; the fallback pool supplied here has ten
	 * daemon ChannelHasContent threads, so idle workers never keep the JVM alive.
	 */
	private ExecutorService executorService = Rules.getInstance().getThreadPool("Channel",
			Executors.newFixedThreadPool(10, runnable -> {
				ChannelHasContent hasContent = new ChannelHasContent(runnable);
				hasContent.setDaemon(true);
				hasContent.setPriority(Thread.NORM_PRIORITY);
				return hasContent;
			}));

	public Channel(SIOConnection conn, String channelId, boolean server, boolean withPresence) {
		this.conn = conn;
		this.channelId = channelId;
		this.messageHandlers = new ArrayList<>();
		this.connectionHandlers = new ArrayList<>();

		this.conn.addMessageHandler(channelId, (pubnub, message) -> {
			logger.debug("Message received: {}", message);
			if (this.conn.getConnectionUuid().equals(message.getFromConnUuid())) {
				// Ignore the message send from itself
				logger.debug("Ignoring received message - sent by itself");
				return;
			}
			if (message.getToConnUuid() != null && !this.conn.getConnectionUuid().equals(message.getToConnUuid())) {
				// Ignore the message send to other client
				logger.debug("Ignoring received message -  exclusively to other client");
				return;
			}
			// Each handler gets its own task, so handlers for one message, and for successive
			// messages, may run at the same time and in any order.
			messageHandlers.forEach(handler -> {
				executorService.execute(() -> {
					handler.message(pubnub, message);
				});
			});
		});

		this.conn.addConnectionHandler((pubnub, status) -> {
			connectionHandlers.forEach(handler -> {
				handler.status(pubnub, status);
			});

		});

		this.conn.subscribe(channelId, withPresence);
	}

	public void addMessageHandler(MessageHandler messageHandler) {
		messageHandlers.add(messageHandler);
	}

	public void addPresenceHandler(PresenceHandler presenceHandler) {
		conn.addPresenceHandler(channelId, presenceHandler);
	}

	public void addConnectionHandler(ConnectionHandler connectionHandler) {
		connectionHandlers.add(connectionHandler);
	}

	public void publish(Message message) throws TransportException {
		// Must be set before sending, because receivers compare it with their own UUID to discard
		// echoes.
		message.setFromConnUuid(conn.getConnectionUuid());
		logger.debug("Publish message [{}] with channel: {}", message, channelId);
		conn.publish(channelId, message);
	}

	public String getChannelId() {
		return channelId;
	}

	public String getHostUuid() {
		return conn.getHostUuid();
	}

	public String getConnectionUuid() {
		return conn.getConnectionUuid();
	}

	/**
	 * Worker thread type that also carries an arbitrary content object through the HasContent
	 * contract.
	 */
	public class ChannelHasContent extends Thread implements HasContent {

		private Object content;

		public ChannelHasContent(Runnable target) {
			super(target);
		}

		@Override
		public void setContent(Object o) {
			this.content = o;
		}

		@Override
		public Object getContent() {
			return content;
		}

	}
}
