package com.evrenix.magehand.data;

import java.io.Serializable;

/**
 * A valueless data object to which Boolean logic will be used.
 * Its presence IS the implied valued.
 * So it is Immutable, equality is OBJECT-IDENTITY computed.
 * THIS CLASS DOES NOT IMPLEMENT equals().
 * Not intended for external instantiation.
 */
public final class DataMarker
implements Serializable
{
    private static final long serialVersionUID = 6874277244457995773L;

    /**
     * Package-private, so markers are created only within this package, as DataMap.markData does.
     */
    DataMarker()
    {
        super();
    }
}
