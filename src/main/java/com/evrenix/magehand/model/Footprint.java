/*
 * Serializable value holding a width and height in cells; the only constructor gives 1 by 1, which
 * toString prints as 1x1.
 */
package com.evrenix.magehand.model;

import java.io.Serializable;

/**
 * The cells an element covers; a new Footprint covers one cell.
 */
public final class Footprint implements Serializable
{
    /**
     * An explicit UID, so serialized forms stay readable without depending on a computed one.
     */
    private static final long serialVersionUID = 2698051872730014471L;

    private final int _width;
    private final int _height;

    public Footprint()
    {
        _width = 1;
        _height = 1;
    }

    @Override
    public String toString()
    {
        return _width + "x" + _height;
    }
}
