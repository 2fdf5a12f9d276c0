/*
 * Runs the control channel through which peers find game channels. A host announces its game
 * channel when it is set, answers each channel request with a reply addressed only to the
 * requester, and announces the channel's deletion on shutdown. A client publishes a request
 * together with a GetAllChannelsHandler, and that handler then receives every channel update or
 * removal that arrives.
 */
package com.calsatro.d20.common.transport.socketio;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.serialization.StateSerializableIDs;
import com.calsatro.d20.common.transport.socketio.handler.GetAllChannelsHandler;
import com.calsatro.d20.common.transport.socketio.message.ChannelInfo;
import com.calsatro.d20.common.transport.socketio.message.RequestChannels;
import com.calsatro.d20.common.transport.socketio.message.UpdateChannels;
import com.calsatro.transport.exceptions.TransportException;

import org.apache.logging.log4j.Logger;

/**
 * Channel on which the channel information is requested, announced and
 * removed.
 */
public class RootChannel extends Channel {

	private static final Logger logger = LoggingManager.getLogger(RootChannel.class);

	private Channel gameChannel;
	private GetAllChannelsHandler getAllChannelsHandler;

    RootChannel(SIOConnection conn, String channelId, boolean server) {
		// Subscribes without presence tracking, unlike the channels made by
		// ConnectionFactory.createChannel.
		super(conn, channelId, server, false);
		addRootChannelHandlers(this);
    }

    public void setGameChannel(Channel gameChannel) {
    	this.gameChannel = gameChannel;
    	UpdateChannels message = new UpdateChannels();
    	message.addChannelsInfo(new ChannelInfo(gameChannel.getChannelId(), 0, gameChannel.conn.getConnectionUuid()));
    	try {
			publish(message);
		} catch (TransportException e) {
			logger.error("Error to send message to request channel info", e);
		}
    }

    public void publish(RequestChannels requestChannels, GetAllChannelsHandler getAllChannelsHandler) throws TransportException {
    	// The handler is stored before publishing because replies are handled on pool threads and
    	// could otherwise arrive while the field is still null.
    	this.getAllChannelsHandler = getAllChannelsHandler;
    	publish(requestChannels);
    }

    private void addRootChannelHandlers(Channel rootChannel) {
        rootChannel.addMessageHandler((pubnub, message) -> {
        	// Switches on the serialized type ID; GET_ALL_CHANNELS messages are treated as
        	// UpdateChannels and carry a deleted flag, so removals reach the same handler as
        	// additions.
        	switch (message.getSerializableId()) {
			case StateSerializableIDs.GET_ALL_CHANNELS:
				if (getAllChannelsHandler != null) {
					UpdateChannels updateChannels = (UpdateChannels) message;
					getAllChannelsHandler.updateChannel(((UpdateChannels) message).getChannelsInfo(),
							updateChannels.isDeleted());
				}
				break;
			case StateSerializableIDs.REQUEST_CHANNELS:
				if (gameChannel != null) {
					UpdateChannels updateChannels = new UpdateChannels();
					updateChannels.addChannelsInfo(new ChannelInfo(gameChannel.getChannelId(), 0,
							gameChannel.conn.getConnectionUuid()));
					// Addressing the reply to the requester makes every other peer's Channel
					// filter drop it.
					updateChannels.setToConnUuid(message.getFromConnUuid());
					try {
						publish(updateChannels);
					} catch (TransportException e) {
						logger.error("Error to send channel info to client", e);
					}
				}
				break;

        	default:
				break;
        	}
        });
    }

    public void shutdown() {
    	// The deletion notice goes out before conn.shutdown because nothing can be sent after the
    	// disconnect.
    	if (gameChannel != null) {
			UpdateChannels message = new UpdateChannels();
			message.addChannelsInfo(new ChannelInfo(gameChannel.getChannelId(), 0, gameChannel.conn.getConnectionUuid()));
			message.setDeleted(true);
            try {
				publish(message);
			} catch (TransportException e) {
                logger.error("Error to send shutdown notification to remove channel info from client", e);
			}
		}
    	conn.shutdown();
    }
}
