/*
 * Declares the operations on a store keyed by DataKey: presence checks, reading with or without a
 * default, writing, removing, setting or toggling markers, and selecting stored keys by a filter.
 */
package com.evrenix.magehand.data;

import java.io.Serializable;
import java.util.Optional;
import java.util.Set;

/**
 * Supported interactions with an associative data store.
 */
public interface DataAccess
{
    public boolean isPresent( DataKey<?> key_ );

    public <D extends Serializable> D peekData( DataKey<D> dk_ );

    public <D extends Serializable> Optional<D> optionData( DataKey<D> dk_ );

    public <D extends Serializable> void pokeData( DataKey<D> dk_, D data_ );

    public <D extends Serializable> void removeData( DataKey<D> dk_ );

    public void markData( MarkerKey markerKey_ );

    public void toggleMarker( MarkerKey markerKey_ );

    public Set<DataKey<?>> filter( DataKeyFilter filter_ );
}
