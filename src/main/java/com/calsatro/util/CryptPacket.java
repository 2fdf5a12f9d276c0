/*
 * Pairs a content key with the name of its owner; both fields are final once the packet is built.
 */
package com.calsatro.util;

import java.io.Serializable;

/**
 * A content key together with the owner it belongs to, so encrypted content can be opened by the
 * holder of the right key.
 */
public class CryptPacket implements Serializable {
	private static final long serialVersionUID = 6721520419738620441L;

	private final String _owner;
	private final String _key;

	public CryptPacket(String owner, String key) {
		_owner = owner;
		_key = key;
	}

	public String getOwner() {
		return _owner;
	}

	public String getKey() {
		return _key;
	}

	/**
	 * @return whether owner names the owner of this packet
	 */
	public boolean matchesOwner(String owner) {
		// A null owner matches nothing, not even a null argument; e.g. new CryptPacket(null,
		// k).matchesOwner(null) is false.
		return null != _owner && _owner.equals(owner);
	}

	/**
	 * Names the owner only; the key never goes into a log.
	 */
	@Override
	public String toString() {
		return "CryptPacket(owner: " + _owner + ")";
	}
}
