package com.evrenix.magehand.data;

/**
 * A DataKey specific to use with DataMarker
 */
public abstract class MarkerKey
extends DataKey<DataMarker>
{
    @Override
    public DataMarker peekDefaultValue()
    {
        // Markers have no default. Absence means unmarked, so reading an absent marker throws.
        throw new UnsupportedOperationException( "A DataMarker must be explicitly added" );
    }
}
