/*
 * Keeps a serializable map from usernames to CryptPackets and answers key lookups by username or
 * by packet owner. The constructor seeds the map with the server's packet. putClientKey adds or
 * replaces entries, but it refuses a packet whose owner matches the owner of the packet stored
 * under the server owner identifier. findClientKey goes through findCryptPacket, which logs hits
 * and misses at warn level when the verbose dispatch preference is on. Each method that reads or
 * writes the map is synchronized on the instance.
 */
package com.calsatro.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.util.CryptPacket;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * Contains {@link CryptPacket}s for allowing indirect access to the keys providing access to
 * encrypted entities.
 * <p>
 * The {@link Map} keys for the {@link CryptPacket}s <code>{@link Map}&lt;String,
 * CryptPacket&gt;</code> are usernames.
 * </p>
 * 
 */
public final class EncryptedEntityKeyCredentials implements Serializable
	{
	private static final long serialVersionUID = 614454254483023168L;
	private static final Logger lg = LoggingManager.getLogger(EncryptedEntityKeyCredentials.class);

	private final Map<String, CryptPacket> _usernameToOwners;

	/**
	 * Because this field is transient, it is null in a deserialized copy, so the putClientKey
	 * guard then looks up the null key.
	 */
	private final transient String _serverOwner;

	public EncryptedEntityKeyCredentials(String serverUsername, CryptPacket serverPacket){
		_usernameToOwners = new HashMap<String, CryptPacket>();
		// The server packet must be non-null, since its owner is read here before putClientKey's
		// null check runs.
		_serverOwner = serverPacket.getOwner();

		putClientKey(serverUsername, serverPacket);
	}

	/**
	 * 
	 * @return The {@link CryptPacket#getOwner() owner} identifier currently assigned to the
	 *         CryptPacket for the Server.
	 */
	public String getServerOwner(){
		return _serverOwner;
	}

	public synchronized void putClientKey(String username, CryptPacket packet){
		// A null packet is dropped without a message, so the map never gains a null value through
		// this method.
		if(packet == null) return;

		// The lookup uses the server owner identifier as a username key, and the owner match below
		// only blocks the put when an entry is stored under that key.
		CryptPacket serverPacket = _usernameToOwners.get(_serverOwner);

		if(null != serverPacket && null != packet && null != serverPacket.getOwner() && null != packet.getOwner() && serverPacket.getOwner().equals(packet.getOwner())){
			lg.debug("Preventing reassignment of GM's packet");
			return;
		}
		else
			_usernameToOwners.put(username, packet);
	}

	public synchronized String findClientKey(String username){
		CryptPacket packet = this.findCryptPacket(username);

		if(null != packet){
			return packet.getKey();
		}

		return null;
	}

	public synchronized CryptPacket findCryptPacket(String username){
		CryptPacket packet = _usernameToOwners.get(username);

		if(null != packet){
			// The preference is read through the Rules singleton on every call, so a change takes
			// effect at the next lookup.
			boolean enableVerboseLogging = Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("enableVerboseDispatchLogging");
			if(enableVerboseLogging)
				lg.warn("packet found: " + packet.toString());

			return packet;
		}

		boolean enableVerboseLogging = Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("enableVerboseDispatchLogging");
		if(enableVerboseLogging)
			lg.warn("No packet found for Username: " + username);
		return null;
	}

	public synchronized String findOwnerKey(String owner){
		// The scan is linear and returns the key of the first packet whose owner matches, in
		// HashMap iteration order, or null when none matches.
		for(CryptPacket packet : _usernameToOwners.values()){
			if(packet == null) continue;
			if(packet.matchesOwner(owner)){
				return packet.getKey();
			}
		}

		return null;
	}
	}
