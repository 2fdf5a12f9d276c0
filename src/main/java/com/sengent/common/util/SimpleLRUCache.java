/*
 * Evicts by access order, so a get also keeps an entry alive.
 */
package com.sengent.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most maxEntries entries, dropping the least recently used one when full.
 */
public class SimpleLRUCache<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = -2871430656239458312L;

	private final int _maxEntries;

	public SimpleLRUCache(int initialCapacity, int maxEntries) {
		// The true flag orders entries by access, not by insertion.
		super(initialCapacity, 0.75f, true);
		_maxEntries = maxEntries;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after each insert. With maxEntries 2: put a, put b, get a, put c removes b.
		return size() > _maxEntries;
	}
}
