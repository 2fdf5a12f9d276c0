/*
 * Holds a stored reference to a Script and keeps the reference's encryption flag tied to it. Name
 * and module are read through the referenced object, and any failure while reading returns
 * "unknown" instead of throwing.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.script;

import com.calsatro.storedobject.StoredObjectRef;

public class StoredScriptReference extends StoredObjectRef<Script> {
	public StoredScriptReference(Script script) {
		super();
		assignScript(script);
	}
	@Deprecated
	public StoredScriptReference() {
	}
	/**
	 * Takes the encryption flag from the argument, not from script.isEncrypted(), and sets it
	 * before assigning.
	 */
	public StoredScriptReference(Script script, boolean isEncrypted) {
		super();
		setEncrypted(isEncrypted);
		assignObject(script);
	}
	public void assignScript(Script script) {
		assignObject(script);
		setEncrypted(script.isEncrypted());
	}
	public String getName() {
		try {
			return (accessObject().getName());
		} catch (Exception e) {

		}
		return "unknown";
	}
	public String getModule() {
		try {
			return (accessObject().getSource());
		} catch (Exception e) {

		}
		return "unknown";
	}
}
