/*
 * Game-master side of the script library: each script in the list has a matching
 * StoredScriptReference in the app's stored-object store. Add, copy, create, update and delete
 * keep the list, the references and the validator scope in step. Changes are pushed to the shared
 * common data and broadcast to the game. After storage changes, refreshAfterStorageChanged
 * revalidates everything, rebuilds the context and syncs.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class ScriptLibraryService_DM extends AbstractScriptLibraryService {

	/**
	 * Has no initializer, so the list created by reloadFromStorage during the superclass
	 * constructor is not reset to null afterwards.
	 */
	private List<StoredScriptReference> references;

	public ScriptLibraryService_DM(AbstractApp app) {
		super(app);
	}

	@Override
	public void broadcastChanges() {
		this.accessDm().broadcastGame();
	}

	private DM accessDm() {
		return (DM) this.app;
	}

	@Override
	public Script getScript(String name) {
		// The name match ignores case and the first match wins; null is returned if nothing
		// matches.
		Optional<Script> res = this.scripts.stream().filter(script -> script.getName().equalsIgnoreCase(name)).findFirst();
		return res.orElse(null);
	}

	@Override
	public Script copyInStorage(Script script) throws UserVisibleException {
		// The clone is given a free name and added disabled. It throws when all suffixed names are
		// taken.
		Script clone = ObjectLibrary.deepCloneUsingSerialization(script);

		if (this.generateUnusedName(clone)) {
			clone.setEnabled(false);
			this.addToStorage(clone);
			return clone;
		}
		throw new UserVisibleException("Already exists");

	}

	@Override
	public void deleteFromStorage(Script script) throws IOException, XMLException {
		StoredScriptReference reference = this.findReference(script);
		// Only valid scripts had their names added to the scope, so only they have names to
		// remove.
		if (script.isValid()) {
			this.getValidator().removeFromScope(script.getScript());
		}
		reference.delete();
	}

	@Override
	public void addToStorage(List<Script> commonScripts) throws UserVisibleException {
		// The whole batch is added to the list before any of it is validated, so each script is
		// checked against the names of the scripts validated before it in the loop.
		this.scripts.addAll(commonScripts);
		for (Script script : commonScripts) {
			StoredScriptReference reference = new StoredScriptReference(script);
			this.validateAddToScope(script);
			this.references.add(reference);
			this.accessDm().addStoredScript(reference);
		}

	}

	@Override
	public void updateInStorage(List<Script> commonScripts) throws IOException, XMLException {
		for (Script script : commonScripts) {
			StoredScriptReference reference = this.findReference(script);
			reference.commit(true);
		}

	}

	@Override
	public List<Script> copyInStorage(List<Script> commonScripts) throws UserVisibleException {
		List<Script> cloned = new ArrayList<>();
		for (Script script : commonScripts) {
			Script clone = ObjectLibrary.deepCloneUsingSerialization(script);
			if (this.generateUnusedName(clone)) {
				clone.setEnabled(false);
				cloned.add(clone);
			}
			else {
				throw new UserVisibleException("Already exists");
			}
		}
		this.addToStorage(cloned);
		return cloned;
	}

	@Override
	public Script createInStorage() throws UserVisibleException {
		Script common = this.buildDefaultScript();
		StoredScriptReference reference = new StoredScriptReference(common);

		// Returns null when no free name exists, without storing anything.
		if (this.generateUnusedName(common)) {
			common.setScript(this.generateTemplateScript(common.getName()));
			this.scripts.add(common);
			this.references.add(reference);
			this.validateAddToScope(common);
			this.setScriptContextRebuildRequired(true);

			this.accessDm().addStoredScript(reference);
			return common;
		}
		return null;
	}

	@Override
	public List<Script> reloadFromStorage() {
		// The first call comes from the superclass constructor, when this field is still null.
		if (this.references == null) {
			this.references = new ArrayList<>();
			this.scripts = new ArrayList<>();
		}
		else {
			this.scripts.clear();
			this.references.clear();
		}

		try {
			for (StoredScriptReference ref : this.accessDm().accessStoredScript()) {
				this.references.add(ref);
				this.scripts.add(ref.accessObject());
			}
			return this.scripts;
		}
		catch (XMLException | UserVisibleException | IOException e) {
			lg.error(e);
			return this.scripts;
		}
	}

	@Override
	public void addToStorage(Script commonScript) throws UserVisibleException {
		StoredScriptReference reference = new StoredScriptReference(commonScript);
		this.validateAddToScope(commonScript);
		this.scripts.add(commonScript);
		this.references.add(reference);
		this.accessDm().addStoredScript(reference);
	}

	@Override
	public void deleteFromStorage(List<Script> commonScripts) throws IOException, XMLException {
		List<StoredScriptReference> doomed = new ArrayList<>();
		for (Script commonScript : commonScripts) {
			doomed.add(this.findReference(commonScript));
			if (commonScript.isValid()) {
				this.getValidator().removeFromScope(commonScript.getScript());
			}
		}
		this.accessDm().accessStoredObjManager().batchDeleteAndRemove("script", doomed);
	}

	@Override
	public void refreshAfterStorageChanged() {
		// Revalidation runs lib scripts first and then resource scripts. After that the context is
		// rebuilt from the new validity, and only then is the list pushed to the common data.
		this.setScriptContextRebuildRequired(true);
		this.revalidateLibrary();
		this.rebuildScriptContext();
		this.syncLibWithCommonData();
	}

	@Override
	public void updateInStorage(Script commonScript) throws IOException, XMLException {
		StoredScriptReference reference = this.findReference(commonScript);
		reference.commit(true);
	}

	@Override
	public void enableAndDisableSame(Script object) throws IOException, XMLException {
		this.disableSame(object);
		object.setEnabled(true);
		// A valid script's names are already in scope, so validating it again would flag them as
		// duplicates of itself and disable it.
		if (!object.isValid()) {
			this.validateAddToScope(object);
		}
		this.updateInStorage(object);
	}

	@Override
	public void enableAndDisableSame(List<Script> objects) throws IOException, XMLException {
		this.disableSame(objects);
		objects.forEach(object -> {
			object.setEnabled(true);
			if (!object.isValid()) {
				this.validateAddToScope(object);
			}
		});
		this.updateInStorage(objects);
	}

	private StoredScriptReference findReference(Script commonScript) {
		// Matches a reference by equals on the object it loads, and returns null if none matches
		// or if loading fails.
		return this.references.stream()
			.filter(storedScriptReference -> {
				try {
					return storedScriptReference.accessObject().equals(commonScript);
				}
				catch (IOException | XMLException e) {
					lg.error(e);
					return false;
				}
			})
			.findFirst().orElse(null);
	}

	@Override
	public void syncLibWithCommonData() {
		// A copy of the list is handed over, so later changes to this list do not reach the common
		// data.
		this.accessDm().accessCommonDataSyncManager().getFeatureLibraryCommonData().setScripts(new ArrayList<>(this.scripts));
	}

}
