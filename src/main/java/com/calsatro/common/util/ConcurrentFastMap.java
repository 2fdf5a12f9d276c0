/*
 * Adapts a javolution FastMap in shared mode to the Map interface and surrounds each delegated
 * call with accesses to one volatile field. Reads touch the field first and mutations write it
 * last. Under the Java memory model, a thread whose read sees a write also sees the map changes
 * made before that write. head and tail hand out FastMap entries for walking the map, and their
 * NoVolatile variants skip the read.
 */
package com.calsatro.common.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javolution.util.FastComparator;
import javolution.util.FastMap;

/**
 * Wraps a shared FastMap.  Every operation except putAll() and clear() performs a
 * volatile read of an internal field first, and every mutating operation performs a
 * volatile write afterwards, so that reads are not reordered around writes.
 * 
 * headNoVolatile() and tailNoVolatile() skip the volatile read, for consumers whose
 * reads are otherwise protected by some system synchronization.
 * <i>(Consumers willing to trade correctness for speed.)
 */
public class ConcurrentFastMap<K, V> implements Map<K, V> {

	/**
	 * Carries no meaning of its own: its value is always false, and only its volatile reads and
	 * writes matter.
	 */
	private volatile boolean _preventReorder;
	
	private FastMap<K, V> _map;

	public ConcurrentFastMap() {
		this(4, FastComparator.DEFAULT, FastComparator.DEFAULT);
	}
	
	public ConcurrentFastMap(int size) {
		this(size, FastComparator.DEFAULT, FastComparator.DEFAULT);
	}

	public ConcurrentFastMap(FastComparator keyComparator) {
		this(4, keyComparator, FastComparator.DEFAULT);
	}

	public ConcurrentFastMap(int size, FastComparator keyComparator) {
		this(size, keyComparator, FastComparator.DEFAULT);
	}

	@SuppressWarnings("unchecked")
	public ConcurrentFastMap(int size, FastComparator keyComparator, FastComparator valueComparator) {
		// Every constructor ends here, with a default capacity of 4 and FastComparator.DEFAULT
		// wherever a comparator is not given. Shared mode is set before any entry is added, and
		// the comparators decide how keys and values are matched in all later lookups.
		_map = new FastMap(size).setShared(true).setKeyComparator(keyComparator).setValueComparator(valueComparator);
	}
	
	/**
	 * Performs a volatile read of the internal reorder guard.
	 */
	public void forceVolatileRead() {
		// The local is never used; the read exists only for its ordering effect, so a caller
		// working on entries directly can pair it with forceVolatileWrite.
		boolean ignore = _preventReorder;
	}
	
	/**
	 * Performs a volatile write of the internal reorder guard.
	 */
	public void forceVolatileWrite () {
		_preventReorder = false;
	}

	@Override
	public int size() {
		boolean ignore = _preventReorder;
		return _map.size();
	}

	@Override
	public boolean isEmpty() {
		boolean ignore = _preventReorder;
		return _map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		boolean ignore = _preventReorder;
		return _map.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		boolean ignore = _preventReorder;
		return _map.containsValue(value);
	}

	@Override
	public V get(Object key) {
		boolean ignore = _preventReorder;
		return _map.get(key);
	}

	@Override
	public V put(K key, V value) {
		boolean ignore = _preventReorder;
		V put = _map.put(key, value);
		// The guard is written after the put, so the change is ordered before this write for any
		// thread that later reads the field.
		_preventReorder = false;
		return put;
	}

	/**
	 * Returns whatever FastMap.putIfAbsent returns and, like put, writes the guard afterwards even
	 * when nothing was inserted.
	 */
	public V putIfAbsent(K key, V value) {
		boolean ignore = _preventReorder;
		V put = _map.putIfAbsent(key, value);
		_preventReorder = false;
		return put;
	}

	@Override
	public V remove(Object key) {
		boolean ignore = _preventReorder;
		V removed = _map.remove(key);
		_preventReorder = false;
		return removed;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		// Unlike the other methods, putAll and clear do not read the guard first; they only write
		// it once the change is done.
		_map.putAll(m);
		_preventReorder = false;
	}

	@Override
	public void clear() {
		_map.clear();
		_preventReorder = false;
	}

	/**
	 * The guard is read only when the entry is fetched; walking on from the returned entry makes
	 * no further guard accesses.
	 */
	public FastMap.Entry<K, V> head() {
		boolean ignore = _preventReorder;
		return _map.head();
	}
	
	public FastMap.Entry<K, V> tail() {
		boolean ignore = _preventReorder;
		return _map.tail();
	}

	/**
	 * Unprotected head() call to FastMap.  For consumers willing to trade correctness for speed,
	 * Assumes that non-mutating operations by the consumer
	 * are protected by some memory barriers with lock (e.g. immutable reads from a mutating FastMap are protected by creating/locking/converting/unlocking).
	 */
	public FastMap.Entry<K, V> headNoVolatile() {
		return _map.head();
	}

	/**
	 * Unprotected tail() call to FastMap.  For consumers willing to trade correctness for speed,
	 * Assumes that non-mutating operations by the consumer
	 * are protected by some memory barriers with lock (e.g. immutable reads from a mutating FastMap are protected by creating/locking/converting/unlocking).
	 */
	public FastMap.Entry<K, V> tailNoVolatile() {
		return _map.tail();
	}

	@Override
	public Set<K> keySet() {
		// The returned view is backed by the map, and the guard is read once here, not on each
		// later iteration over the view.
		boolean ignore = _preventReorder;
		return _map.keySet();
	}

	@Override
	public Collection<V> values() {
		boolean ignore = _preventReorder;
		return _map.values();
	}

	@Override
	public Set<java.util.Map.Entry<K, V>> entrySet() {
		boolean ignore = _preventReorder;
		return _map.entrySet();
	}

	@Override
	public boolean equals(Object o) {
		boolean ignore = _preventReorder;
		return _map.equals(o);
	}

	@Override
	public int hashCode() {
		boolean ignore = _preventReorder;
		return _map.hashCode();
	}

}
