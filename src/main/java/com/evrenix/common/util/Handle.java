package com.evrenix.common.util;

/**
 * A mutable holder of one value, which may be null; access is not synchronized.
 */
public class Handle<T> {

    private T _value = null;

    /**
     * @param value the initial value, may be null.
     */
    public Handle(T value) {
        this._value = value;
    }

    /**
     * @return the _value
     */
    public T getVal() {
        return _value;
    }

    /**
     * @param poke the _value to poke, it can be null though
     */
    public void setVal(final T poke) {
        this._value = poke;
    }

}
