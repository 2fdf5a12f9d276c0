/*
 * Carries the addressing every channel message shares: a random request id assigned at
 * construction, plus the sender and receiver connection ids. All three are written to and read
 * from a StateByteBuffer. Subclasses call super.encode, super.decode and super.getStateSize first
 * and then append their own fields, so these three strings always lead the wire form.
 */
package com.calsatro.d20.common.transport.socketio.message;

import com.calsatro.d20.common.serialization.StateSerializable;
import com.calsatro.d20.common.serialization.buffer.StateByteBuffer;

import java.util.UUID;

/**
 * Base of the messages published on a socket.io channel: a request id plus the sending and the
 * receiving connection (a null receiver means every connection on the channel).
 */
public abstract class Message implements StateSerializable {

	private String reqUuid;
	private String fromConnUuid;
	private String toConnUuid;

	protected Message() {
		// Each new message gets its own random id. decode overwrites it with the sender's id, so a
		// received message keeps the id it was sent with.
		this.reqUuid = UUID.randomUUID().toString();
	}

	public String getReqUuid() {
		return reqUuid;
	}

	public String getFromConnUuid() {
		return fromConnUuid;
	}

	public void setFromConnUuid(String fromConnUuid) {
		this.fromConnUuid = fromConnUuid;
	}

	public String getToConnUuid() {
		return toConnUuid;
	}

	public void setToConnUuid(String toConnUuid) {
		this.toConnUuid = toConnUuid;
	}

	@Override
	public void encode(StateByteBuffer buff) {
		buff.writeString(reqUuid);
		buff.writeString(fromConnUuid);
		buff.writeString(toConnUuid);
	}

	@Override
	public void decode(StateByteBuffer buff) {
		// Fields are read in exactly the order encode writes them. A change to either method must
		// be mirrored in the other and in getStateSize.
		reqUuid = buff.readString();
		fromConnUuid = buff.readString();
		toConnUuid = buff.readString();
	}

	@Override
	public int getStateSize() {
		return StateByteBuffer.getStringSize(reqUuid) + StateByteBuffer.getStringSize(fromConnUuid)
				+ StateByteBuffer.getStringSize(toConnUuid);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [req: " + reqUuid + ", from: " + fromConnUuid + ", to: " + toConnUuid + "]";
	}
}
