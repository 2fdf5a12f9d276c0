/*
 * Wire message for one game channel, written to and read from a StateByteBuffer. encode and decode
 * must keep the same field order: id, occupancy, then host. getStateSize sums the sizes of those
 * same three fields.
 */
package com.calsatro.d20.common.transport.socketio.message;

import com.calsatro.d20.common.serialization.StateSerializable;
import com.calsatro.d20.common.serialization.StateSerializableIDs;
import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;

/**
 * A game channel announced on the root channel: its id, its occupancy and the connection hosting it.
 */
public class ChannelInfo implements StateSerializable {

	private String channelId;
	private int occupancy;
	private String hostConnUuid;

	public ChannelInfo() {
		// reserved for decoding
	}

	public ChannelInfo(String channelId, int occupancy, String hostConnUuid) {
		this.channelId = channelId;
		this.occupancy = occupancy;
		this.hostConnUuid = hostConnUuid;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getOccupancy() {
		return occupancy;
	}

	public String getHostConnUuid() {
		return hostConnUuid;
	}

	@Override
	public void encode(StateByteBuffer buff) {
		buff.writeString(channelId);
		buff.writeInt(occupancy);
		buff.writeString(hostConnUuid);
	}

	@Override
	public void decode(StateByteBuffer buff) {
		channelId = buff.readString();
		occupancy = buff.readInt();
		hostConnUuid = buff.readString();
	}

	@Override
	public int getStateSize() {
		return StateByteBuffer.getStringSize(channelId) + StateByteBuffer.getIntSize() + StateByteBuffer.getStringSize(hostConnUuid);
	}

	@Override
	public int getSerializableId() {
		// The id tags this type in the stream; getInstance supplies the empty instance that decode
		// fills.
		return StateSerializableIDs.CHANNEL_INFO;
	}

	@Override
	public StateSerializable getInstance() {
		return new ChannelInfo();
	}
}
