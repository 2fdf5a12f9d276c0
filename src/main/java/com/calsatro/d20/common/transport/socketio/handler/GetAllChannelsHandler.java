/*
 * Callback, usable as a lambda, for channel list updates; each call carries a batch of channels
 * and a single deleted flag.
 */
package com.calsatro.d20.common.transport.socketio.handler;

import com.calsatro.d20.common.transport.socketio.message.ChannelInfo;

import java.util.List;

/**
 * Told of the game channels announced (or removed, when deleted) on the root channel.
 */
@FunctionalInterface
public interface GetAllChannelsHandler {

	void updateChannel(List<ChannelInfo> channelsInfo, boolean deleted);
}
