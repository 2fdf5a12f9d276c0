/*
 * Keys an Opacity value; a missing value reads as a new Opacity.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;
import com.evrenix.magehand.model.Opacity;

public final class OpacityDK extends DataKey<Opacity>
{
    @Override
    public Opacity peekDefaultValue()
    {
        return new Opacity();
    }
}
