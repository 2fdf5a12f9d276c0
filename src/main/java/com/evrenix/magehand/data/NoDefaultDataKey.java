package com.evrenix.magehand.data;

import java.io.Serializable;

/**
 * Requires a valid value to have been set as it's corresponding value in the DataMap.
 * Requesting the value  without poking one will throw a DataKey.DefaultValueRequiredException.
 */
public abstract class NoDefaultDataKey<D extends Serializable> extends DataKey<D>
{
    /**
     * Throws {@link DefaultValueRequiredException}
     */
    @Override
    public D peekDefaultValue()
    {
        // Reading an unpoked key through DataMap.peekData therefore throws instead of storing a
        // placeholder.
        throw new DefaultValueRequiredException( this );
    }
}
