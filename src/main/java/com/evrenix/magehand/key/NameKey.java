package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;

/**
 * A key to retrieve a label for the KeyedElement
 */
public abstract class NameKey extends DataKey<String>
{
    @Override
    public String peekDefaultValue()
    {
        // Stored in the map when the name is read before any name has been poked.
        return "Unnamed";
    }
}
