/*
 * Stores element data in a HashMap keyed by DataKey, where key equality is by class name. Every
 * read and write goes through a lazily built observable wrapper, so listeners obtained from
 * observeData see changes. Reading a missing key inserts and returns that key's default value;
 * isPresent and optionData let callers avoid that. Each access that holds a lock synchronizes on
 * the backing map. The wrapper is transient, so it is rebuilt on first use after deserialization.
 */
package com.evrenix.magehand.data;

import com.evrenix.common.ReflectionOnly;
import com.evrenix.util.LoggingManager;
import com.sun.javafx.collections.ObservableMapWrapper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyMapWrapper;

import org.apache.logging.log4j.Logger;

/**
 * 
 * Element data container and KeyValue DataAccess access provider. This is not intended to be
 * a general purpose key-value store, it is intended to provide convenience only to the
 * supported data types for each element and QuadTreeNode.
 */
public class DataMap implements DataAccess, Serializable
{
    private static final long serialVersionUID = 1896534937480740668L;
    private static final Logger lg = LoggingManager.getLogger( DataMap.class );

    private final Map<DataKey<? extends Serializable>, Serializable> _data = new HashMap<>();

    /**
     * Created lazily by peekObs and wraps _data; listeners attach here, so changes made on _data
     * directly would not reach them.
     */
    private transient ObservableMapWrapper<DataKey<? extends Serializable>, Serializable> _obsData = null;

    private ObservableMapWrapper<DataKey<? extends Serializable>, Serializable> peekObs()
    {
        // Null after construction, and again after deserialization because transient fields are
        // not restored.
        if ( null == _obsData )
        {
            _obsData = new ObservableMapWrapper<>( _data );
        }
        return _obsData;
    }

    @Override
    public final boolean isPresent( DataKey<?> key_ )
    {
        synchronized( _data )
        {
            return peekObs().containsKey( key_ );
        }
    }

    public <T extends Serializable> void ifPresent( DataKey<T> key_, Consumer<? super T> consumer_ )
    {
        T data = null;
        boolean present = false;
        // The presence check and the read share one lock, so the key cannot vanish between them;
        // the lock is reentrant, so the nested synchronized calls are allowed.
        synchronized( _data )
        {
            if ( isPresent( key_ ) )
            {
                present = true;
                data = peekData( key_ );
            }
        }
        // The consumer runs after the lock is released, so callback code does not hold up other
        // threads waiting on the map.
        if ( present )
        {
            consumer_.accept( data );
        }
    }

    /**
     * Retrieve an Object by Key.  If no such Object exists will be return the DataKey's
     * default value. This value will be in the map under the Key, and can be retrieved
     * again for change.
     * Use {@link #isPresent(DataKey)} to distinguish.
     */
    @Override
    @SuppressWarnings( "unchecked" )
    public final <D extends Serializable> D peekData( DataKey<D> key_ )
    {
        synchronized( _data )
        {
            // A null result is treated as an absent key.
            Object value = peekObs().get( key_ );
            //-----------------------------------------------------
            if ( null != value )
            {
                lg.trace( () -> "Key: " + key_ + " with Value: " + value );
                try
                {
                    return (D)value;
                }
                catch ( ClassCastException cce )
                {
                    lg.error( "Key: " + key_ + " has invalid Value object: " + value.getClass().getName() );
                    return key_.peekDefaultValue();
                }
            }
            else /* -- null == value -------------------------------------------- */
            {
                lg.info( "Key: " + key_ + " does not have value, establishing default." );
                // Throws for keys without a default, such as MarkerKey and NoDefaultDataKey
                // subclasses, before anything is stored.
                D defaultValue = key_.peekDefaultValue();
                // Storing the default makes the key present from now on and reaches observers as
                // an addition.
                peekObs().put( key_, defaultValue );
                return defaultValue;
            }
        }
    }

    @Override
    public <D extends Serializable> Optional<D> optionData( DataKey<D> key_ )
    {
        // isPresent is checked first, so a missing key yields empty instead of having its default
        // inserted by peekData.
        return isPresent( key_ ) ?  Optional.of( peekData( key_ ) ) : Optional.empty();
    }

    @Override
    public final <D extends Serializable> void pokeData( final DataKey<D> key_, final D value_ )
    {
        if ( null == value_ )
        {
            // A stored null would read back as absent in peekData, so it is refused up front.
            throw new NullPointerException( "A null value is not allowed." );
        }
        final Object previous;
        synchronized( _data )
        {
            // The put goes through the wrapper so that listeners receive the change; previous is
            // the replaced value, or null if there was none.
            previous = peekObs().put( key_, value_ );
            if ( lg.isTraceEnabled() )
            {
                lg.trace( "Key: " + key_.peekId() + " stored Value: " + value_ );
                if ( null != previous )
                {
                    lg.trace( "Displayed previous value: " + previous );
                }
            }
        }
    }

    @Override
    public final <D extends Serializable> void removeData( DataKey<D> key_ )
    {
        synchronized( _data )
        {
            // Removing an absent key is not an error; it only logs a warning.
            Serializable removed = peekObs().remove( key_ );
            if ( null != removed )
            {
                lg.trace( () -> "Removed Value for Key: " + key_ );
            }
            else
            {
                lg.warn( () -> "Did not remove nonexistent Value for Key: " + key_ );
            }
        }
    }

    @Override
    public final void markData( MarkerKey key_ )
    {
        // Each call stores a new DataMarker, so marking an already marked key replaces the marker
        // and observers see a fresh addition.
        pokeData( key_, new DataMarker() );
    }

    @Override
    public void toggleMarker( MarkerKey markerKey_ )
    {
        // A present marker is removed and an absent one is added, so two calls restore the
        // original state.
        if ( isPresent( markerKey_ ) )
        {
            removeData( markerKey_ );
        }
        else
        {
            markData( markerKey_ );
        }
    }

    /**
     * At the moment, also used for introspection - it provides a COPY !
     */
    @ReflectionOnly
    public final Map<DataKey<? extends Serializable>, Serializable> getData()
    {
        // A shallow copy: changing the returned map leaves the store unchanged, but the values are
        // shared.
        return new HashMap<>( _data );
    }

    /**
     * Replaces all stored data; for reflective use only.
     */
    @ReflectionOnly
    public final void setData( Map<DataKey<? extends Serializable>, Serializable> store_ )
    {
        // Clearing and refilling through the wrapper lets observers see each removal and each
        // addition.
        peekObs().clear();
        peekObs().putAll( store_ );
    }

    public final ReadOnlyMapWrapper<DataKey<? extends Serializable>, Serializable> observeData()
    {
        // Each call returns a new read-only view over the same observable map, so listeners added
        // through any view see all changes.
        return new ReadOnlyMapWrapper<>( peekObs() );
    }

    @Override
    public Set<DataKey<?>> filter( DataKeyFilter filter_ )
    {
        /* Yes, this is a linear search */
        Set<DataKey<?>> keys = new HashSet<>();
        synchronized( _data )
        {
            // Reads _data directly because no notifications are needed; the result is a separate
            // set, so callers may modify the map while iterating it.
            for ( final DataKey<?> key : _data.keySet() )
            {
                if ( filter_.accept( key ) )
                {
                    keys.add( key );
                }
            }
        }
        return keys;
    }
}
