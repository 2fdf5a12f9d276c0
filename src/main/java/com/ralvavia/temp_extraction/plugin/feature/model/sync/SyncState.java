/*
 * Names the three sync states a library object can report.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.sync;

public enum SyncState {
	SYNCHRONIZED,
	ABSENT_IN_LIB,
	MODIFIED;
}
