/*
 * Stores a reference to a Pool whose encryption flag follows that pool's, or a flag given by the
 * caller; the names are read through the stored object, with "unknown" as fallback.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.pool;

import com.calsatro.storedobject.StoredObjectRef;

/**
 * Wraps a stored Pool and keeps the reference's encryption flag matching the pool's.
 */
public class StoredPoolReference extends StoredObjectRef<Pool> {
	public StoredPoolReference(Pool pool) {
		super();
		assignPool(pool);
	}
	@Deprecated
	public StoredPoolReference() {
	}
	public StoredPoolReference(Pool pool, boolean isEncrypted) {
		super();
		setEncrypted(isEncrypted);
		assignObject(pool);
	}
	/**
	 * Sets the object first, then copies the pool's encryption flag; a null pool throws here,
	 * after it has been assigned.
	 */
	public void assignPool(Pool pool) {
		assignObject(pool);
		setEncrypted(pool.isEncrypted());
	}
	public String getName() {
		// Any failure to reach the stored pool returns "unknown" instead of throwing; a pool with
		// a null name still returns null.
		try {
			return (accessObject().getName());
		} catch (Exception e) {

		}
		return "unknown";
	}
	public String getTemplateName() {
		try {
			return (accessObject().getTemplateName());
		} catch (Exception e) {

		}
		return "unknown";
	}
}
