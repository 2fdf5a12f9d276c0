/*
 * Records the time of each creature key's latest logged modification in one process-wide instance,
 * created lazily with double-checked locking. logModification stamps the current time for a key.
 * getLastModificationTime returns that stamp, or the instance's creation time for a key that was
 * never logged.
 */
package com.calsatro.d20.common.rest.util;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CreatureChangesStorage {
	private static volatile CreatureChangesStorage instance = null;
	private Timestamp startTime;
	private Map<Long, Timestamp> modifications;

	public static CreatureChangesStorage getInstance() {
		CreatureChangesStorage localInstance = instance;
		if (localInstance == null) {
			synchronized (CreatureChangesStorage.class) {
				localInstance = instance;
				if (localInstance == null) {
					instance = localInstance = new CreatureChangesStorage();
					instance.startTime = new Timestamp(new Date().getTime());
				}
			}
		}

		return localInstance;
	}

	/**
	 * The map is wrapped so that single put and get calls from different threads are synchronized
	 * with each other.
	 */
	private CreatureChangesStorage() {
		modifications = Collections.synchronizedMap(new HashMap<>());
	}


	public void logModification(Long UIN) {
		modifications.put(UIN, new Timestamp(new Date().getTime()));
	}

	public Timestamp getLastModificationTime(Long uin) {
		Timestamp last_update = modifications.get(uin);
		if (null != last_update)
			return last_update;

		return startTime;
	}

}
