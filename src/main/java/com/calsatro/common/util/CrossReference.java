/*
 * Keeps a one-to-one association between keys and values in two HashMaps, one from key to value
 * and one from value to key, which every mutating method updates together. doPut, reached through
 * every put variant and putAll, first removes any pair that shares the new key or the new value,
 * so neither side holds duplicates. removeByKey and removeByValue delete the matching entry from
 * the other map as well. Keys, values and entries are handed out only as unmodifiable views.
 */
package com.calsatro.common.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Map that allows a (key, value) to be retrieved by the key or the value.  Conceptually
 * this is like: 
 * 
 * CrossReference&lt;K,V&gt; = Map&lt;K, V&gt; U Map&lt;V,K&gt;
 * 
 * Each time an entry is added, it checks to see if the value is already in the
 * reverse map and likewise for the key in the first map.  If either is found, then
 * the corresponding (key, value) pair is removed.  This does require two lookups.
 */
public class CrossReference implements Serializable, Map {
	/**
	 * Mapping from the key to the value.
	 */
	private HashMap _keyMap;
	
	/**
	 * Mapping from the value to the key.
	 */
	private HashMap _valueMap;
	
	/**
	 * Default constructor.
	 */
	public CrossReference() {
		_keyMap = new HashMap();
		_valueMap = new HashMap();
	}
	
	/**
	 * constructor.
	 * @param size initial capacity for the cross reference.
	 */
	public CrossReference(int size) {
		// java.util.HashMap's capacity is limited by a load factor.
		_keyMap = new HashMap(size*3/2+1);	
		// For a size of 100 this asks for an initial capacity of 151, which at the default load
		// factor of 0.75 still holds 100 entries without a resize.
		_valueMap = new HashMap(size*3/2+1);
	}
	
	/**
	 * Same as doPut().  Returns the previous key.
	 * @param key 
	 * @param value 
	 * @return previous key
	 */
	public Object put(Object key, Object value) {
		// Unlike the usual Map.put, which returns the prior value, this returns the key previously
		// paired with the given value, or null if the value was new.
		return doPut(key, value, true);
	}
	
	/**
	 * Same as put(key, value).
	 */
	public Object putReturnPrevKey(Object key, Object value) {
		return doPut(key, value, true);
	}
		
	/**
	 * Same as put() except it returns the prior value instead of the prior key.
	 * @param key 
	 * @param value 
	 * @return previous value
	 */	
	public Object putReturnPrevVal(Object key, Object value) {
		return doPut(key, value, false);
	}
	
	/**
	 * Add this key and value and check if there is an overwrite.
	 * If either the key or value is already in use, remove the corresponding
	 * entry prior to adding this key-value pair.
	 * 
	 * @param key 
	 * @param value 
	 * @param returnPrevKey 
	 * @return the previous key if returnPrevKey is true, previous value otherwise
	 */
	private Object doPut(Object key, Object value, boolean returnPrevKey) {
		boolean isKeyKnownByVal, isValKnownByKey;
		Object prevKey, prevVal;
		
		// Search for both reverse lookups first
		isKeyKnownByVal = (prevKey = _valueMap.get(value)) != null;
		isValKnownByKey = (prevVal = _keyMap.get(key)) != null;
		
		// Now remove one at a time, not required that they get removed "atomically"
		// Clean up if found anywhere (if they were found, clean up both).
		if (isKeyKnownByVal) {
			// In the example this drops B→2 from the forward map; the reverse entry 2→B is
			// overwritten by the put below.
			_keyMap.remove(prevKey); // previous entry (prevKey, removedVal)
		}
		if (isValKnownByKey) {
			// In the example this drops 1→A from the reverse map; the forward entry A→1 is
			// overwritten below, leaving only the pair (A,2).
			_valueMap.remove(prevVal); // previous entry (removedKey, prevVal)
		}
		
		// Finally, add the requested entries.
		_valueMap.put(value, key);
		_keyMap.put(key, value);
		
		// Default implementation of Map extension methods returns previous keys
		// while extension methods unique to this class return previous values.
		if (returnPrevKey) return prevKey;
		else               return prevVal;
	}

	/**
	 * Returns the number of entries in the cross reference.
	 * @return number of entries in the cross reference
	 */	
	public int size() {
		return _keyMap.size();
	}
	
	/**
	 * Remove all entries from the cross reference.
	 */
	public void clear() {
		_keyMap.clear();
		_valueMap.clear();
	}
	
	/**
	 * Get the value associated with the key object.
	 * @param key object to look up the value by
	 * @return value value associated with the key
	 */
	public Object getByKey(Object key) {
		return _keyMap.get(key);
	}

	/**
	 * Remove the entry for the key along with its reverse mapping.
	 *  
	 * @param key key to be removed
	 * @return value
	 */
	public Object removeByKey(Object key) {
		Object value = _keyMap.remove(key);
		// A null result leaves the reverse map untouched.
		if (value != null) {
			_valueMap.remove(value);
		}
		return value;
	}
	
	/**
	 * Whether or not there is an entry for the key object.
	 * @param key object to look up the value by
	 * @return boolean
	 */
	public boolean containsKey(Object key) {
		return _keyMap.containsKey(key);
	}
	
	/**
	 * Get the object key associated with the value.
	 * @param value object to look up the key by
	 * @return object
	 */
	public Object getByValue(Object value) {
		return _valueMap.get(value);
	}
	
	/**
	 * Remove the entry for the value along with its forward mapping.
	 * @param value value to be removed
	 * @return key
	 */
	public Object removeByValue(Object value) {
		Object key = _valueMap.remove(value);
		// Mirrors removeByKey from the value side, so both maps lose the pair.
		if (key != null) {
			_keyMap.remove(key);
		}
		return key;
	}
	
	/**
	 * Whether or not there is an entry for the value object.
	 * 
	 * @param value object to look up the key by
	 * @return boolean
	 */
	public boolean containsValue(Object value) {
		// The answer comes from the reverse map's keys, so this is a hash lookup rather than a
		// scan of the values.
		return _valueMap.containsKey(value);
	}
	
	/**
	 * Gets a read-only view of the first map.
	 * @return unmodifiable map
	 */
	public Map getKeyMap() {
		// The view reflects later changes to the cross reference but rejects changes made through
		// it.
		return Collections.unmodifiableMap(_keyMap);
	}

	/**
	 * Gets a read-only view of the second map.
	 * @return unmodifiable map
	 */
	public Map getValueMap() {
		return Collections.unmodifiableMap(_valueMap);
	}

	/* 
	 * Methods below implement Map extension
	 */
	
	/**
	 * Determines whether or not there are any entries in the cross reference.
	 * @return whether or not there are any entries in the cross reference
	 */
	public boolean isEmpty() {
		return _keyMap.isEmpty();
	}
	
	/**
	 * Get the value associated with the key object. 
	 * @param key object to look up the value by
	 * @return value associated with the key
	 */
	public Object get(Object key) {
		return getByKey(key);
	}
	
	/**
	 * Remove the entry associated with this key object.
	 * @param key object to look up the value by
	 * @return value associated with this key object (removed)
	 */	
	public Object remove(Object key) {
		return removeByKey(key);
	}
	
	/**
	 * Add all entries to the cross-reference.
	 * @param map map of entries to be added to the cross reference
	 */	
	public void putAll(Map map) {
		for (Iterator iter = map.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Each entry goes through put, so a later entry whose key or value matches an earlier
			// one replaces it, and the final pair count can be below map.size().
			put(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Get an unmodifiable set of all keys.
	 * @return set of all keys
	 */
	public Set keySet() {		
		return Collections.unmodifiableSet(_keyMap.keySet());
	}
	
	/**
	 * Get an unmodifiable set of all values.
	 * 
	 * @return set of all values
	 */
	public Set valueSet() {		
		return Collections.unmodifiableSet(_valueMap.keySet());
	}	
	
	/**
	 * Get an unmodifiable collection of all keys.
	 * 
	 * @return set of all keys
	 */
	public Collection keys() {
		return keySet();
	}
	
	/**
	 * Get an unmodifiable collection of all values.
	 * @return set of all values
	 */
	public Collection values() {
		// Returns the reverse map's key set, so each value appears once and the result is a Set
		// rather than a list.
		return valueSet();
	}
	
	/**
	 * Get an unmodifiable set of all (key, value) pairs added to the cross-reference.
	 * @return set of all (key, value) pairs added to the cross-reference.
	 */
	public Set entrySet() {
		// Each entry pairs a key with its value and is taken from the forward map.
		return Collections.unmodifiableSet(_keyMap.entrySet());
	}
	
	/**
	 * Whether or not the two objects are equal.
	 * @param o object to compare with this
	 * @return whether or not the objects are equal
	 */
	public boolean equals(Object o) {
		if(o == this) {
			return true;
		}
		if (!(o instanceof CrossReference)) {
			return false;
		}
		CrossReference cr = (CrossReference) o;
		// Two cross references are equal only when both directions hold the same pairs.
		return _keyMap.equals(cr._keyMap) 
			&& _valueMap.equals(cr._valueMap);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int hashCode = 1;
		// The null checks never trigger for instances built by these constructors, which always
		// create both maps.
		hashCode = prime * hashCode + ((_keyMap == null) ? 0 : _keyMap.hashCode());
		hashCode = prime * hashCode + ((_valueMap == null) ? 0 : _valueMap.hashCode());
		return hashCode;
	}
}
