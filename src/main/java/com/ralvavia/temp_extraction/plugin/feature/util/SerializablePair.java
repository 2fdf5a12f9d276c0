/*
 * Value pair with public fst and snd fields that are read and written directly. Equality and hash
 * code are both taken from the two fields, so pairs work as map keys and set members. Either field
 * may be null.
 */
package com.ralvavia.temp_extraction.plugin.feature.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * A pair that survives Java serialization and XStream, with public fields like a plain tuple.
 */
public class SerializablePair<K, V> implements Serializable {

    /**
     * A fixed serialVersionUID keeps streams written earlier readable while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 2866139384617624871L;

    public K fst;
    public V snd;

    public SerializablePair(K fst, V snd) {
        this.fst = fst;
        this.snd = snd;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof test lets a subclass instance equal a plain pair that holds the same
        // values.
        if (!(o instanceof SerializablePair)) return false;
        SerializablePair<?, ?> that = (SerializablePair<?, ?>) o;
        return Objects.equals(fst, that.fst) && Objects.equals(snd, that.snd);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fst, snd);
    }

    @Override
    public String toString() {
        return "(" + fst + ", " + snd + ")";
    }
}
