/*
 * Gives a library object a sync state that starts as absent-in-library and is changed through the
 * named setters. The query methods all read that one field, and isSyncRequired is true for both
 * states other than synchronized.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.sync;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

public abstract class SynchronizableLibraryObject extends LibraryObject {
	private static final long serialVersionUID = 9130904155197188053L;
	/**
	 * Starts absent, so a new object reports that syncing is required.
	 */
	private SyncState syncState = SyncState.ABSENT_IN_LIB;
	public SyncState getSyncState() {
		return syncState;
	}
	public void setSyncState(SyncState syncState) {
		this.syncState = syncState;
	}
	public void setAbsentInLib() {
		setSyncState(SyncState.ABSENT_IN_LIB);
	}
	public void setSynchronized() {
		setSyncState(SyncState.SYNCHRONIZED);
	}
	public void setModified() {
		setSyncState(SyncState.MODIFIED);
	}
	public boolean isSyncRequired() {
		return syncState.equals(SyncState.MODIFIED) || syncState.equals(SyncState.ABSENT_IN_LIB);
	}
	public boolean isModified() {
		return syncState.equals(SyncState.MODIFIED);
	}
	public boolean isSynchronized() {
		return syncState.equals(SyncState.SYNCHRONIZED);
	}
}
