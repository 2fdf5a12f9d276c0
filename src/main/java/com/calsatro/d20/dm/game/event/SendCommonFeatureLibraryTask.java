/*
 * Background task that sends the common rules library to one client, showing a blocking message
 * while it runs. The decision about whether to send is made in the constructor, on the caller's
 * thread; the worker thread only sends.
 */
package com.calsatro.d20.dm.game.event;

import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;

public class SendCommonFeatureLibraryTask extends BlockerControl {
	
	private DM _dm;
	private final int _hash;
	private final String _client;
	private final FeatureLibraryCommonData _library;

	public SendCommonFeatureLibraryTask(DM dm, final int hash, final String client) {
		super("SendCommonFeatureLibraryTask", "Sending Common Rules Library to PCs...", dm.accessAppBlockerView(), false);
		_dm = dm;
		_hash = hash;
		_client = client;

		// A null library means the client's hash matches the current version, so work() sends
		// nothing.
		_library = _dm.accessCommonDataSyncManager().sameVersion(_hash)?null:
				   _dm.accessCommonDataSyncManager().getFeatureLibraryCommonData();

		startThread();
	}

	@Override
	protected void work() {
		try {
			// An empty client name also skips the send, even when a library was loaded.
			if (!_client.isEmpty() && _library != null) {
				_dm.accessChannels().updateLibraryCommonData(_library, _client);
			}
		} catch (Exception e) {} // eat on purpose, so work() always completes
		// Cleared after the send so the finished task does not hold the DM.
		_dm = null;
	}

}
