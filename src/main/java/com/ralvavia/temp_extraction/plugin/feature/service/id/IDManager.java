/*
 * Issues random int IDs that are unique among those currently held, and keeps each one in a set
 * until remove frees it; every method synchronizes on the instance, so one manager can be shared
 * between threads.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.id;

import com.evrenix.util.LoggingManager;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.apache.logging.log4j.Logger;

public class IDManager implements Serializable {

	private static final Logger lg = LoggingManager.getLogger(IDManager.class);
	private static final long serialVersionUID = 3201989414319833249L;
	private final Random rand;
	private Set<Integer> ids;

	public IDManager() {
		ids = new HashSet<>();
		rand = new SecureRandom();
	}

	@Deprecated
	public synchronized Set getIds() {
		return ids;
	}

	@Deprecated

	public synchronized void setIds(Set argIds) {
		ids = argIds;
	}

	public synchronized int generateID() {
		// Any int can come out, including negatives and zero; the loop keeps drawing until it gets
		// a value the set does not hold.
		int id = rand.nextInt();
		while (ids.contains(id)) {
			id = rand.nextInt();
		}
		ids.add(id);
		lg.debug("new id" + id);
		return id;
	}

	public synchronized boolean remove(int id) {
		lg.debug("remove id" + id);
		return ids.remove(id);
	}
}
