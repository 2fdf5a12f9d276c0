/*
 * Serializable pair of x and y; the only constructor sets the origin, which toString prints as
 * (0.0, 0.0).
 */
package com.evrenix.magehand.model;

import java.io.Serializable;

/**
 * Where an element stands, in map units; a new Position is the origin.
 */
public final class Position implements Serializable
{
    /**
     * An explicit UID, so serialized forms stay readable without depending on a computed one.
     */
    private static final long serialVersionUID = -3127843015926602394L;

    private final double _x;
    private final double _y;

    public Position()
    {
        _x = 0.0;
        _y = 0.0;
    }

    @Override
    public String toString()
    {
        return "(" + _x + ", " + _y + ")";
    }
}
