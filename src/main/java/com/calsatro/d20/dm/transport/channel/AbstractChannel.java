/*
 * Base for channels that keeps the ChannelBox they belong to.
 */
package com.calsatro.d20.dm.transport.channel;

public class AbstractChannel {

	protected ChannelBox _box;

	public AbstractChannel(ChannelBox box) {
		this._box = box;
	}
}
