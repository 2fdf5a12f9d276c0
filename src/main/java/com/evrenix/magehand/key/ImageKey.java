/*
 * Keys integer image IDs and reads -1 when no ID is stored. Two helpers find every ImageKey
 * subclass entry in a DataMap: one gathers the distinct IDs, and the other replaces each ID
 * through a mapping.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;
import com.evrenix.magehand.data.DataKeyFilter;
import com.evrenix.magehand.data.DataMap;
import com.evrenix.util.LoggingManager;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;

/**
 * NOT A MARKER KEY !
 * 
 * A key to retrieve an image
 */
public abstract class ImageKey extends DataKey<Integer>
{
    private static final Logger lg = LoggingManager.getLogger( ImageKey.class );

    public static final Integer UNKNOWN_IMAGE = -1;

    @Override
    public Integer peekDefaultValue()
    {
        return UNKNOWN_IMAGE;
    }

    public static Set<Integer> peekExportIDs( final DataMap map_ )
    {
        // Keys are chosen by class, so every ImageKey subclass counts; since the keys are already
        // stored, peekData never inserts a default here.
        final Set<DataKey<?>> keys = map_.filter( new DataKeyFilter.IsAssignableFrom<ImageKey>(ImageKey.class) );
        // When two keys hold the same ID, the set keeps it once.
        final Set<Integer> ids = new HashSet<>();
        for ( DataKey<?> key : keys )
        {
            final Serializable data = map_.peekData( key );
            if ( data instanceof Integer )
            {
                final Integer id = (Integer)data;
                lg.debug( "Encountered ID: " + id );
                ids.add( id );
            }
            else
            {
                lg.error( "Unexpected value: " + data );
            }
        }
        return ids;
    }

    public static void rewireIDs( final DataMap map_, final Map<Integer, Integer> wiring_ )
    {
        final Set<DataKey<?>> keys = map_.filter( new DataKeyFilter.IsAssignableFrom<ImageKey>(ImageKey.class) );
        for( DataKey<?> key : keys )
        {
            final Serializable data = map_.peekData( key );
            if ( data instanceof Integer )
            {
                final Integer id = (Integer)data;
                // Example: with wiring {5=9}, a key holding 5 is poked to 9, while a key holding 7
                // keeps 7 and logs a warning.
                Integer rewiredId = wiring_.get( id );
                if ( null != rewiredId )
                {
                    lg.debug( "Rewiring ID: " + id + " to: " + rewiredId + " for: " + map_ );
                    // The cast holds because the filter only passed ImageKey classes.
                    map_.pokeData( (ImageKey)key, rewiredId );
                }
                else
                {
                    lg.warn( "No wiring for ID: " + id + " for: " + map_ );
                }
            }
            else
            {
                lg.error( "Unexpected value: " + data );
            }
        }
    }
}
