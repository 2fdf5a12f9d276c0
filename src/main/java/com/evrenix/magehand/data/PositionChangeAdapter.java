/*
 * Watches PositionKey in a DataMap and ignores removal; subclasses react only to new positions.
 */
package com.evrenix.magehand.data;

import com.evrenix.magehand.key.PositionKey;
import com.evrenix.magehand.model.Position;

public abstract class PositionChangeAdapter
extends DataKeyChangeAdapter<Position>
{
    @Override
    protected DataKey<Position> buildKey()
    {
        return new PositionKey();
    }

    @Override
    protected void recognizeValueRemoved() { }
}
