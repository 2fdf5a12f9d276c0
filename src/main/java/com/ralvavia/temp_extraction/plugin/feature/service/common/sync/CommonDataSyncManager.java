/*
 * Contract of a sync manager: refresh the shared data and report its version hash.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

public interface CommonDataSyncManager {
    void update();
    int calculateCurrentHash();
}
