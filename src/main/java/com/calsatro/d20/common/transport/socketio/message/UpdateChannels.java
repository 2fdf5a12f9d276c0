/*
 * Extends the base message with a list of ChannelInfo entries and a deleted flag, appended after
 * the base fields in encode and read back in the same order by decode. getStateSize adds the list
 * and boolean sizes to the base size, so encode, decode and getStateSize must change together.
 */
package com.calsatro.d20.common.transport.socketio.message;

import com.calsatro.d20.common.serialization.StateSerializable;
import com.calsatro.d20.common.serialization.StateSerializableIDs;
import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Announces game channels on the root channel, or their removal when deleted is set.
 */
public class UpdateChannels extends Message {

	private List<ChannelInfo> channelsInfo = new ArrayList<>();
	private boolean deleted;

	public void addChannelsInfo(ChannelInfo channelInfo) {
		channelsInfo.add(channelInfo);
	}

	/**
	 * Returns the live list, not a copy. After decode it is the list the buffer built.
	 */
	public List<ChannelInfo> getChannelsInfo() {
		return channelsInfo;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public void encode(StateByteBuffer buff) {
		super.encode(buff);
		buff.writeSerializableList(channelsInfo);
		buff.writeBoolean(deleted);
	}

	@Override
	public void decode(StateByteBuffer buff) {
		super.decode(buff);
		channelsInfo = buff.readSerializableList();
		deleted = buff.readBoolean();
	}

	@Override
	public int getStateSize() {
		return super.getStateSize() + StateByteBuffer.getSerializableListSize(channelsInfo) + StateByteBuffer.getBooleanSize();
	}

	@Override
	public int getSerializableId() {
		return StateSerializableIDs.GET_ALL_CHANNELS;
	}

	@Override
	public StateSerializable getInstance() {
		return new UpdateChannels();
	}
}
