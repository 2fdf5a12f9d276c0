/*
 * Keys a Footprint value; a missing value reads as a new Footprint.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;
import com.evrenix.magehand.model.Footprint;

public class FootprintKey extends DataKey<Footprint>
{
    @Override
    public Footprint peekDefaultValue()
    {
        return new Footprint();
    }
}
