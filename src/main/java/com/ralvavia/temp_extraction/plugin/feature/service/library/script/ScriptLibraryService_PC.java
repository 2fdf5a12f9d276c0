/*
 * Player side of the script library: the scripts are only read from the shared common data, and
 * every storage operation is a no-op or returns null. Syncing replaces the list and sets the
 * rebuild flag, so the context is rebuilt the next time it is asked for.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

public class ScriptLibraryService_PC extends AbstractScriptLibraryService {

	public ScriptLibraryService_PC(AbstractApp app) {
		super(app);
	}

	@Override
	public void broadcastChanges() {
	}

	@Override
	public void syncLibWithCommonData() {
		// Takes the common data's list object itself rather than a copy.
		this.scripts = this.app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getScripts();
		this.setScriptContextRebuildRequired(true);
	}

	@Override
	public Script getScript(String name) {
		Optional<Script> res = this.scripts.stream().filter(script -> script.getName().equalsIgnoreCase(name)).findFirst();
		return res.orElse(null);
	}

	@Override
	public Script createInStorage() throws UserVisibleException {
		return null;
	}

	@Override
	public List<Script> reloadFromStorage() {
		this.syncLibWithCommonData();
		// During the superclass constructor the resource service is not set yet, so this rebuild
		// leaves the context empty until the constructor's final rebuild.
		this.rebuildScriptContext();
		return this.getScripts();
	}

	@Override
	public void addToStorage(Script commonScript) throws UserVisibleException {
	}

	@Override
	public void deleteFromStorage(List<Script> commonScripts) throws IOException, XMLException {
	}

	@Override
	public void refreshAfterStorageChanged() {
	}

	@Override
	public void updateInStorage(Script commonScript) throws IOException, XMLException {
	}

	@Override
	public Script copyInStorage(Script script) throws UserVisibleException {
		return null;
	}

	@Override
	public void deleteFromStorage(Script script) throws IOException, XMLException {
	}

	@Override
	public void addToStorage(List<Script> commonScripts) throws UserVisibleException {
	}

	@Override
	public void updateInStorage(List<Script> commonScripts) throws IOException, XMLException {
	}

	@Override
	public List<Script> copyInStorage(List<Script> commonScripts) throws UserVisibleException {
		return null;
	}

}
