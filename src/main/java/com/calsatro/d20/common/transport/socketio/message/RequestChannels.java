/*
 * Adds no fields to the base message. Only its serializable id tells a receiver what is asked, and
 * getInstance supplies the empty object that decode fills.
 */
package com.calsatro.d20.common.transport.socketio.message;

import com.calsatro.d20.common.serialization.StateSerializable;
import com.calsatro.d20.common.serialization.StateSerializableIDs;

/**
 * Asks the hosts on the root channel to announce their game channels.
 */
public class RequestChannels extends Message {

	@Override
	public int getSerializableId() {
		return StateSerializableIDs.REQUEST_CHANNELS;
	}

	@Override
	public StateSerializable getInstance() {
		return new RequestChannels();
	}
}
