/*
 * Keys a Rotation value; a missing value reads as a Rotation of 0.0.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;
import com.evrenix.magehand.model.Rotation;

public class RotationDK extends DataKey<Rotation>
{
    @Override
    public Rotation peekDefaultValue()
    {
        return new Rotation( 0.0 );
    }
}
