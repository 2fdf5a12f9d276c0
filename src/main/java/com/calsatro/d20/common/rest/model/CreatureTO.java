/*
 * Plain data carrier for a creature in the REST API, holding a name, a Long UIN, a type and a
 * last-update timestamp. The setters do no checks, so any field may be null.
 */
package com.calsatro.d20.common.rest.model;

import java.sql.Timestamp;

/**
 * It represents creature object which is used in API creature functionality
 * 
 */
public class CreatureTO {
	
  private String name;
	
	private Long UIN;
	
	private Timestamp lastUpdate;
	
	private String type;
	
	public Timestamp getLastUpdate() {
		return lastUpdate;
	}

	/**
	 * Keeps the caller's own Timestamp object, so later changes to it show through here.
	 */
	public void setLastUpdate(Timestamp last_update) {
		this.lastUpdate = last_update;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getUIN() {
		return UIN;
	}

	public void setUIN(Long UIN) {
		this.UIN = UIN;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
