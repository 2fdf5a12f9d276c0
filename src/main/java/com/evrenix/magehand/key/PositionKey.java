/*
 * Keys a Position value; a missing value reads as a new Position.
 */
package com.evrenix.magehand.key;

import com.evrenix.magehand.data.DataKey;
import com.evrenix.magehand.model.Position;

public class PositionKey extends DataKey<Position>
{
    @Override
    public Position peekDefaultValue()
    {
        return new Position();
    }
}
