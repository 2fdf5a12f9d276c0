/*
 * Serializable holder of one alpha value; the only constructor sets 1.0, and toString prints the
 * bare number, as 1.0.
 */
package com.evrenix.magehand.model;

import java.io.Serializable;

/**
 * How opaque an element is drawn, 0 (invisible) to 1; a new Opacity is fully opaque.
 */
public final class Opacity implements Serializable
{
    /**
     * An explicit UID, so serialized forms stay readable without depending on a computed one.
     */
    private static final long serialVersionUID = -6108346752938211390L;

    private final double _alpha;

    public Opacity()
    {
        _alpha = 1.0;
    }

    @Override
    public String toString()
    {
        return String.valueOf( _alpha );
    }
}
