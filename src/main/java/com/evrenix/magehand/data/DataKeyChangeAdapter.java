package com.evrenix.magehand.data;

import java.io.Serializable;

import javafx.collections.MapChangeListener;

/**
 * Watches a DataMap for changes to the value of a single DataKey.
 */
public abstract class DataKeyChangeAdapter<D extends Serializable>
{
    /**
     * buildKey runs during base-class construction, before subclass constructors, so it must not
     * rely on state they set.
     */
    private final DataKey<D> _dataKey = buildKey();
    private D _priorValue = null;

    protected abstract DataKey<D> buildKey();

    protected abstract void recognizeValueChanged( D value_ );

    protected abstract void recognizeValueRemoved();

    public final void bind( DataMap dataMap_ )
    {
        // Captured before the listener is added. ifPresent stores no default, so binding never
        // adds a value to the map.
        dataMap_.ifPresent( _dataKey, val -> _priorValue = val );
        class MapChangeAdapter implements MapChangeListener<DataKey<? extends Serializable>, Serializable>
        {
            @Override
            @SuppressWarnings( "unchecked" )
            public void onChanged( Change<? extends DataKey<? extends Serializable>, ? extends Serializable> change_ )
            {
                final DataKey<? extends Serializable> dataKey = change_.getKey();
                if ( _dataKey.equals( dataKey ) )
                {
                    // A replaced value reports both added and removed. Checking added first treats
                    // a replace as a change, not a removal.
                    if ( change_.wasAdded() )
                    {
                        // Equal keys share a class, so the added value is taken as this key's D.
                        D value = (D)change_.getValueAdded();
                        recognizeValueChanged( value );
                    }
                    else
                    {
                        if ( change_.wasRemoved() )
                        {
                            /* Our last known value is not present, we are presently default */
                            recognizeValueRemoved();
                        }
                    }
                }
            }
        }
        dataMap_.observeData().addListener( new MapChangeAdapter() );
    }

    /**
     * The value the key held in the DataMap when this adapter was bound.
     * 
     * @return Value at bind time, or null if the key was not present.
     */
    public final D peekPriorValue()
    {
        return _priorValue;
    }
}
