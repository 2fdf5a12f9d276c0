/*
 * Holds feats in a TreeMap ordered case-insensitively by name. Because of that order, lookups,
 * tests and removal ignore case, and accessFeats returns a new array sorted alphabetically.
 */
package com.calsatro.d20.common.game.feat;

import java.util.Map;
import java.util.TreeMap;

/**
 * The feats installed in the game, keyed by name, that creatures can be given.
 */
public class FeatBinder {
	/**
	 * Because the comparator ignores case, "Dodge" and "dodge" are one key; putting the second
	 * keeps the key's first spelling but stores the new feat.
	 */
	private final Map<String, GenericFeat> _mapFeats = new TreeMap<String, GenericFeat>(String.CASE_INSENSITIVE_ORDER);

	public void putAll(Map<String, GenericFeat> feats) {
		// Feats in the given map replace stored feats whose names match in any case.
		_mapFeats.putAll(feats);
	}

	/**
	 * A feat of the same name is replaced.
	 */
	public void addFeat(GenericFeat feat) {
		_mapFeats.put(feat.getName(), feat);
	}

	public void removeFeat(String name) {
		_mapFeats.remove(name);
	}

	public boolean hasFeat(String name) {
		return _mapFeats.containsKey(name);
	}

	/**
	 * The feat of the name, any case, or null.
	 */
	public GenericFeat accessFeat(String name) {
		return _mapFeats.get(name);
	}

	/**
	 * All feats in name order.
	 */
	public GenericFeat[] accessFeats() {
		return _mapFeats.values().toArray(new GenericFeat[_mapFeats.size()]);
	}
}
