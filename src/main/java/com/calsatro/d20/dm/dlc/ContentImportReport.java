/*
 * Records one import's results while the import runs, through the package-private recognize
 * methods, and sums them up afterwards. Creature, map and handout ids go into lists in the order
 * they were recognized and keep duplicates. Image folders are grouped by category, and rules and
 * script paths go into sets that drop duplicates but keep first-seen order. countImported and
 * peekFailures give a summary, and apply copies everything into a product blueprint.
 */
package com.calsatro.d20.dm.dlc;

import com.calsatro.d20.dm.product.ProductBlueprintModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What one import of a product's content brought into the campaign: the new library entries by
 * their stored ids and the image folders by category. A recovered product's blueprint is rebuilt
 * from it.
 */
public final class ContentImportReport {
	private final List<Short> _creatures = new ArrayList<Short>();
	private final List<Short> _maps = new ArrayList<Short>();
	private final List<Short> _handouts = new ArrayList<Short>();
	/**
	 * Maps each category to its folder paths; the set for a category is created on first use, so a
	 * folder that got several images is stored once.
	 */
	private final Map<String, Set<String>> _resPaths = new LinkedHashMap<String, Set<String>>();
	private final Set<String> _rulesPaths = new LinkedHashSet<String>();
	private final Set<String> _scriptPaths = new LinkedHashSet<String>();
	/**
	 * One message per failed key or batch; peekFailures returns this same list, not a copy.
	 */
	private final List<String> _failures = new ArrayList<String>();

	void recognizeCreature(short id) {
		_creatures.add(id);
	}

	void recognizeMap(short id) {
		_maps.add(id);
	}

	void recognizeHandout(short id) {
		_handouts.add(id);
	}

	/**
	 * The folder (relative to its category's folder) that an image went into.
	 */
	void recognizeRES(String category, String path) {
		_resPaths.computeIfAbsent(category, c -> new LinkedHashSet<String>()).add(path);
	}

	void recognizeRules(String path) {
		_rulesPaths.add(path);
	}

	void recognizeScript(String path) {
		_scriptPaths.add(path);
	}

	void recognizeFailure(String what) {
		_failures.add(what);
	}

	public List<String> peekFailures() {
		return _failures;
	}

	/**
	 * Counts image folders, not image files: two creatures, one map and images in the CTR folders
	 * "" and "Acme" give 2 + 1 + 2 = 5.
	 */
	public int countImported() {
		int count = _creatures.size() + _maps.size() + _handouts.size() + _rulesPaths.size() + _scriptPaths.size();
		for (Set<String> paths : _resPaths.values())
			count += paths.size();
		return count;
	}

	/**
	 * Copies a category's folders into a fresh list, or returns an empty list when that category
	 * got nothing, so the blueprint is never handed null.
	 */
	private List<String> res(String category) {
		final Set<String> paths = _resPaths.get(category);
		return (null == paths) ? new ArrayList<String>() : new ArrayList<String>(paths);
	}

	/**
	 * Points the blueprint at what was imported, so the product can be published again as it was.
	 */
	public void apply(ProductBlueprintModel blueprint) {
		// Every collection is copied, so later recognize calls leave the blueprint unchanged.
		blueprint.setCreatures(new ArrayList<Short>(_creatures));
		blueprint.setMaps(new ArrayList<Short>(_maps));
		blueprint.setHandouts(new ArrayList<Short>(_handouts));
		blueprint.setCtrPaths(res("CTR"));
		blueprint.setFlrPaths(res("FLR"));
		blueprint.setItemPaths(res("ITEM"));
		blueprint.setLightsPaths(res("LIGHTS"));
		blueprint.setMarkersPaths(res("MARKERS"));
		blueprint.setStatusPaths(res("STATUS"));
		blueprint.setAddonsRulesPaths(new LinkedHashSet<String>(_rulesPaths));
		blueprint.setScriptFilesPaths(new LinkedHashSet<String>(_scriptPaths));
	}

	@Override
	public String toString() {
		return "creatures " + _creatures + ", maps " + _maps + ", handouts " + _handouts + ", images " + _resPaths
				+ ", rules " + _rulesPaths + ", scripts " + _scriptPaths + (_failures.isEmpty() ? "" : ", failed " + _failures);
	}
}
