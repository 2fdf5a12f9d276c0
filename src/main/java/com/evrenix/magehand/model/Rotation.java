/*
 * Serializable holder of an angle in degrees, stored as given with no normalizing; 90 prints as
 * 90.0 degrees.
 */
package com.evrenix.magehand.model;

import java.io.Serializable;

/**
 * How far an element is turned, in degrees.
 */
public final class Rotation implements Serializable
{
    /**
     * An explicit UID, so serialized forms stay readable without depending on a computed one.
     */
    private static final long serialVersionUID = 4410235098834729155L;

    private final double _degrees;

    public Rotation( double degrees )
    {
        _degrees = degrees;
    }

    @Override
    public String toString()
    {
        return _degrees + " degrees";
    }
}
