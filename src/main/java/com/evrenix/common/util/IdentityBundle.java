package com.evrenix.common.util;

import com.evrenix.common.ObjectCommon;
import com.evrenix.common.ReflectionOnly;
import com.evrenix.util.LoggingManager;

import java.util.IdentityHashMap;
import java.util.Optional;

import org.apache.logging.log4j.Logger;

/**
 * A wrapper around an {@link IdentityHashMap}.
 * <p> {@link #peek(Object)} and {@link #remove(Object)} return {@link Optional}s,
 * and {@link #poke(Object, Object)} with a null value removes the key.
 *
 * @param <K>
 * @param <V>
 */
public class IdentityBundle<K, V> {

    private static final Logger lg = LoggingManager.getLogger(IdentityBundle.class);

    /**
     * Keys match by reference, not equals, so two equal but distinct keys are separate entries.
     */
    private final IdentityHashMap<K, V> _map = new IdentityHashMap<K, V>();

    public final Optional<V> peek(K key) {
        V value = _map.get(key);
        lg.debug("peek: " + key + " = " + value);
        return Optional.ofNullable(value);
    }

    public final Optional<V> remove(K key) {
        V value = _map.remove(key);
        lg.debug("removed: " + key + " = " + value);
        return Optional.ofNullable(value);
    }

    public final void poke(K key, V value) {
        ObjectCommon.throwIfNull(key, "key");
        // Null is never stored through poke, so an empty Optional from peek means the key is
        // absent.
        if (null != value) {
            lg.debug("poke: " + key + " > " + value);
            _map.put(key, value);
        } else //Null value removes the key
        {
            lg.debug("poke-remove: " + key);
            _map.remove(key);
        }

    }

    /**
     * @return the _map
     */
    @ReflectionOnly
    public final IdentityHashMap<K, V> getMap() {
        // This is the live map; changes through it skip the null check and logging.
        return _map;
    }

    /**
     * @param _map the _map to set
     */
    @ReflectionOnly
    public final void setMap(IdentityHashMap<K, V> _map) {
        // Passing the map from getMap empties it, because clear runs on the same object first.
        this._map.clear();
        this._map.putAll(_map);
    }

}
