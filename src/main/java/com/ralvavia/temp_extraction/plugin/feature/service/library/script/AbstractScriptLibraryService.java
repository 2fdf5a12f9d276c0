/*
 * Keeps the list of library scripts and the combined script context that is built from them, and
 * checks each script against one shared ScriptCodeValidator scope. The constructor's order
 * matters: it creates the validator, loads the scripts through the subclass's reloadFromStorage,
 * and validates them into the library scope. Only then does it create ResScriptsService, which
 * adds the resource-folder scripts to that same scope, and finally it builds the context.
 * Subclasses supply the storage operations. The context is the enabled library scripts followed by
 * the resource scripts, and it is rebuilt when asked for or when the rebuild flag is set.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

public abstract class AbstractScriptLibraryService extends CommonRulesLibrary<Script> {
	protected static final Logger lg = LoggingManager.getLogger(AbstractScriptLibraryService.class);

	private final ScriptCodeValidator validator;
	private final ResScriptsService resScriptsService;

	/**
	 * Subclasses replace or fill this list during reloadFromStorage, which runs inside this
	 * class's constructor.
	 */
	protected List<Script> scripts = new ArrayList<>();
	private String scriptContext = "";

	public boolean isScriptContextRebuildRequired() {
		return scriptContextRebuildRequired;
	}

	public void setScriptContextRebuildRequired(boolean scriptContextRebuildRequired) {
		this.scriptContextRebuildRequired = scriptContextRebuildRequired;
	}

	private boolean scriptContextRebuildRequired = false;

	public AbstractScriptLibraryService(AbstractApp app) {
		super(app);

		this.validator = new ScriptCodeValidator();
		this.reloadFromStorage();
		this.revalidateScripts();
		this.resScriptsService = new ResScriptsService(this.validator);
		this.rebuildScriptContext();
	}

	/**
	 * Appends a numeric suffix to the script's original name, trying 2 through 1000, until no
	 * script in the list has that name. For example, "newScript" becomes "newScript2" if that name
	 * is free. If all 999 names are taken, the method returns false and leaves the name as the
	 * original plus "1000".
	 */
	protected boolean generateUnusedName(Script script) {
		String name = script.getName();

		int tries = 1;
		while (tries++ < 1000) {
			script.setName(name + tries);
			if (!this.scripts.stream().anyMatch(other -> other.getName().equals(script.getName()))) {
				return true;
			}
		}

		return false;
	}

	public ScriptCodeValidator getValidator() {
		return this.validator;
	}

	@Deprecated
	public String getScriptContext() {
		return this.scriptContext;
	}

	public void setScriptContext(String scriptContext) {
		this.scriptContext = scriptContext;
	}

	/**
	 * Rebuilds the context on every call, whatever the rebuild flag says, so the result always
	 * reflects the current enabled scripts.
	 */
	public String accessScriptContext() {
		this.rebuildScriptContext();
		return this.scriptContext;
	}

	public List<Script> getScripts() {
		return this.scripts;
	}

	public void setScripts(List<Script> scripts) {
		this.scripts = scripts;
	}

	@Override
	public abstract void syncLibWithCommonData();

	public abstract Script getScript(String name);

	@Override
	public abstract Script createInStorage() throws UserVisibleException;

	@Override
	public abstract List<Script> reloadFromStorage();

	@Override
	public abstract void addToStorage(Script commonScript) throws UserVisibleException;

	@Override
	public abstract void deleteFromStorage(List<Script> commonScripts) throws IOException, XMLException;

	@Override
	public abstract void updateInStorage(Script commonScript) throws IOException, XMLException;

	@Override
	public abstract Script copyInStorage(Script commonScript) throws UserVisibleException;

	/**
	 * Gives call forms such as "heal()" for each enabled script, whether or not it is valid.
	 */
	public Set<String> getEnabledScriptSignatures() {
		return this.getScripts().stream()
				.filter(LibraryObject::isEnabled)
				.map(script -> script.getName() + "()")
				.collect(Collectors.toSet());
	}

	public Script buildDefaultValidScript() {
		Script script = this.buildDefaultScript();
		// The template's main function must carry the final name, because validation requires the
		// script text to contain the script's name.
		if (this.generateUnusedName(script)) {
			script.setScript(this.generateTemplateScript(script.getName()));
		}
		return script;
	}

	public Script buildDefaultScript() {
		Script script = new Script();
		script.setName("newScript");
		script.setProduct("product");
		script.setSource("source");
		script.setScript("");
		return script;
	}

	/**
	 * Checks the script against the names already in scope before it adds its own, so a script
	 * never clashes with itself. A script that fails is disabled and left out of the scope.
	 */
	public boolean validateAddToScope(Script script) {
		boolean valid = this.validate(script);
		if (valid) {
			this.validator.addToLibScope(script.getScript());
		}
		else {
			script.setEnabled(false);
		}
		script.setValid(valid);
		return valid;
	}

	public boolean validate(Script script) {
		return this.validator.validate(script.getName(), script.getScript()).isEmpty();
	}

	public Map<Integer, String> validateGetErrors(Script script) {
		return this.validator.validate(script.getName(), script.getScript());
	}

	public void revalidateLibrary() {
		// The clear step in revalidateScripts also drops the resource names, so the resource
		// scripts must be reloaded afterwards. They are then checked against the library names
		// that were just added.
		this.revalidateScripts();
		this.resScriptsService.loadResScripts();
	}

	/**
	 * Resets the scope to the reserved words only and then adds the scripts in list order. If two
	 * scripts define the same top-level name, the later one is marked invalid and disabled.
	 */
	private void revalidateScripts() {
		this.validator.clear();
		this.scripts.forEach(this::validateAddToScope);
	}

	public String generateTemplateScript(String name) {
		return "function " + name + "(){ \n" +
				"    // test for the existence of one or more targets \n" +
				"    if (targets.length !== 0) {\n" +
				"        // logic to perform on targets belongs here \n" +
				"        print('Hello World!');\n" +
				"    }\n" +
				"    // always return a number as Features/Spells evaluate Scripts as part of dice/math on a values node\n" +
				"    return 0; \n" +
				"}";
	}

	/**
	 * Creates script context from the enabled library scripts and the resource scripts.
	 */
	protected void rebuildScriptContext() {
		// While the constructor is still running, resScriptsService is null, so this returns with
		// an empty context and leaves the flag unchanged until the constructor's own final
		// rebuild.
		this.scriptContext = "";

		StringBuilder contextBuilder = new StringBuilder();
		// Each enabled script is added followed by a newline, including scripts marked invalid.
		this.getAllEnabled().forEach(script -> contextBuilder.append(script.getScript() + "\n"));
		if (resScriptsService == null) {
			return;
		}
		contextBuilder.append(this.resScriptsService.buildContext());
		this.scriptContext = contextBuilder.toString();
		this.scriptContextRebuildRequired = false;
	}

	/**
	 * Returns all enabled scripts, does not guarantee they are valid.
	 * To check if they are valid use their valid property.
	 */
	public List<Script> getAllEnabled() {
		return this.getScripts().stream()
				.filter(LibraryObject::isEnabled)
				.collect(Collectors.toList());
	}

	@Override
	public List<Script> findSame(Script script) {
		return this.getScripts().stream().filter(sc -> sc.same(script)).collect(Collectors.toList());
	}

	@Override
	public void exportToDirectory(Script script, File location) throws UserVisibleException {
		// Any character other than letters, digits, dots and hyphens becomes an underscore, so "My
		// Script#1" is written as "My_Script_1.xml".
		String regex = "[^a-zA-Z0-9.-]";
		String fn = script.getName().replaceAll(regex,"_");
		File file = new File(location.getAbsoluteFile()+File.separator+fn+".xml");
		this.exportToXML(script, file);
	}

	@Override
	public void exportToXML(Script script, File location) throws UserVisibleException {
		// This clears the encrypted flag on the script object that was passed in, not on a copy,
		// before the export runs.
		if (!D20.ALLOW_EXPORT && script.isEncrypted()) {
			script.setEncrypted(false);
		}
		super.exportToXML(script, location);
	}
}
