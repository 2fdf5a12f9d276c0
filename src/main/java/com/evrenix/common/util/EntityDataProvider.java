package com.evrenix.common.util;

import com.evrenix.jfx.thread.JFXThreadNever;

import java.io.IOException;

/**
 * Source of the raw data of entities, looked up by key.
 */
public interface EntityDataProvider<K> {

    /**
     * Fetches the data of the entity with the given key. Not to be called on the JavaFX thread.
     * @param argument The <b>KEY</b> to an entity.
     * @return the bytes of the entity.
     * @throws IOException if the data cannot be read.
     * @throws UnknownEntityException if no entity is known for the key.
     */
    @JFXThreadNever
    byte[] fetchEntityData(K argument) throws IOException, UnknownEntityException;

}
