package com.ralvavia.temp_extraction.plugin.feature.service.library.script;

import com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptTokens;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tracks top-level names by category (reserved, library, resource). It rejects scripts that
 * declare any name already tracked.
 */
public class ScriptCodeValidator {
	public static final String LIB_VAR = "variable in lib";
	public static final String LIB_FUN = "function in lib";
	public static final String LOCAL_VAR = "variable in res";
	public static final String LOCAL_FUN = "function in res";
	public static final String D20_RESERVE = "d20 reserved";
	private static final String DUPLICATE_ERORR = "duplicate identifier: ";
	private static final String MAIN_FUN_NAME_ERORR = "script must contain main function with name same as script name";

	private Map<String, List<String>> namesDefined = new HashMap<>();
	private Map<String, List<String>> namesBlocked = new HashMap<>();

	public ScriptCodeValidator() {
		// Reserved names are always present, both after construction and after clear().
		this.namesDefined.put(D20_RESERVE, ScriptTokens.RESERVED);
	}

	public Map<String, List<String>> getNamesBlocked() {
		return this.namesBlocked;
	}

	/**
	 * Resets the library and resource scopes together, keeping only the reserved names.
	 */
	public synchronized void clear() {
		this.namesDefined.clear();
		this.namesDefined.put(D20_RESERVE, ScriptTokens.RESERVED);
	}

	/**
	 * Removes the names from every category.
	 */
	public synchronized void removeFromScope(String script){
		List<String> names = ScriptUtils.findAllTopLevelEntriesList(script);
		this.namesDefined.entrySet().forEach(stringSetEntry -> stringSetEntry.getValue().removeAll(names));
	}

	public Map<String, List<String>> getNamesDefined() {
		return this.namesDefined;
	}

	/**
	 * modifies ScriptCodeValidator internal data, adds functions and variables to defined names
	 * @param script to be added
	 */
	public synchronized void addToLibScope(String script) {
		List<String> fun = ScriptUtils.findTopLevelFunList(script);
		List<String> var = ScriptUtils.findTopLevelVarList(script);
		addToDefined(LIB_FUN, fun);
		addToDefined(LIB_VAR, var);
	}

	private void addToDefined(String key, List<String> fun) {
		if (this.namesDefined.containsKey(key)) {
			this.namesDefined.get(key).addAll(fun);
		}
		else {
			// The first list for a category is stored as is, and later names are appended to it.
			this.namesDefined.put(key, fun);
		}
	}

	/**
	 * modifies ScriptCodeValidator internal data, adds functions and variables of resource scripts to defined names
	 * @param script to be added
	 */
	public synchronized void addToResScope(String script) {
		List<String> fun = ScriptUtils.findTopLevelFunList(script);
		List<String> var = ScriptUtils.findTopLevelVarList(script);
		addToDefined(LOCAL_FUN, fun);
		addToDefined(LOCAL_VAR, var);
	}

	/**
	 * scans declarations in script validates duplicates
	 * @param name script name, expected to appear in the script
	 * @param script
	 * @return empty map if all good, error map with line number and error string if errors found
	 */
	public synchronized Map<Integer, String> validate(String name, String script){
		Map<Integer, String> errors = new HashMap<>();
		Map<Integer, List<String>> tokens = ScriptUtils.findAllTopLevelEntriesByLine(script);
		// This is a plain substring test on the whole script, not a check for a declaration. The
		// error is keyed to line 0.
		if(!script.contains(name)) {
			errors.put(0, MAIN_FUN_NAME_ERORR);
		}
		List<String> allDefined = this.getAllNamesDefined();
		tokens.forEach((line, strings) -> {
			List<String> duplicates = strings.stream()
				.filter(allDefined::contains)
				.collect(Collectors.toList());
			if(!duplicates.isEmpty()) {
				// Duplicates on one line are joined with commas, for example "duplicate
				// identifier: a,b".
				errors.put(line, DUPLICATE_ERORR + duplicates.stream().reduce((a,b) -> a + "," + b).get());
			}
		});
		return errors;
	}

	/**
	 * A flattened copy of all categories, rebuilt on every validate call.
	 */
	private List<String> getAllNamesDefined() {
		List<String> res = new ArrayList<>();
		this.namesDefined.forEach((s, strings) -> {
			res.addAll(strings);
		});
		return res;
	}

	private boolean validateName(String name) {
		name = name.trim();
		return !name.contains(" ");
	}

}
