/*
 * An immutable, serializable pair of a byte id and an integer modifier for an ability roll.
 */
package com.calsatro.d20.common.dice;

import java.io.Serializable;

public class AbilityRoll implements Serializable {
    private static final long serialVersionUID = -7530634754314435435L;

    private final int _modifier;

    private final byte _id;

    public AbilityRoll(byte id, int modifier) {
        this._id = id;
        this._modifier = modifier;
    }

    public byte getId() {
        return _id;
    }

    public final int getModifier() {
        return this._modifier;
    }
}
