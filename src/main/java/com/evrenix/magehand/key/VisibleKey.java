/*
 * Keys a Boolean visibility flag that reads as true when absent.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;

public class VisibleKey extends DataKey<Boolean>
{
    @Override
    public Boolean peekDefaultValue()
    {
        return Boolean.TRUE;
    }
}
