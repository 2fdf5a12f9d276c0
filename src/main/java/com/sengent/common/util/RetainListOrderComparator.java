/*
 * Sorts items by their index in a reference list. Items not in the list sort last and tie with
 * each other.
 */
package com.sengent.common.util;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders items as they stand in a reference list; items not in it come after all that are, in
 * their existing order when the sort is stable.
 */
public class RetainListOrderComparator implements Comparator<Object> {
	/**
	 * Lookup uses the items' equals and hashCode, so the reference list is only read once, at
	 * construction.
	 */
	private final Map<Object, Integer> _positions = new HashMap<Object, Integer>();

	public RetainListOrderComparator(List<?> reference) {
		// Runs backward so the first occurrence of a duplicate wins. For [a, b, a], a ends at 0,
		// not 2.
		for (int i = reference.size() - 1; i >= 0; i--)
			_positions.put(reference.get(i), i);
	}

	private int position(Object o) {
		Integer pos = _positions.get(o);
		// MAX_VALUE puts unknown items after every listed one, and two unknown items compare
		// equal.
		return pos == null ? Integer.MAX_VALUE : pos;
	}

	public int compare(Object a, Object b) {
		// Integer.compare avoids the overflow that subtracting MAX_VALUE would cause.
		return Integer.compare(position(a), position(b));
	}
}
