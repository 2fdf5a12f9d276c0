/*
 * Holds a double that reflection persists as text through getVal and setVal. poke and setVal pass
 * new values through scrub, which clamps them to peekMin and peekMax; subclasses may override
 * these to narrow the range. The constructors store their argument without clamping.
 */
package com.evrenix.common.util;

import com.evrenix.common.ReflectionOnly;
import com.evrenix.util.LoggingManager;

import java.io.Serializable;

import org.apache.logging.log4j.Logger;

/**
 * A double value that is stored as a String for reflection-based persistence,
 * kept within the bounds of {@link #peekMin()} and {@link #peekMax()} when set.
 */
public class StringBackedDouble implements Serializable {

    private static final long serialVersionUID = 7067163972824749249L;

    private static final Logger lg = LoggingManager.getLogger(StringBackedDouble.class);

    private double _value;

    /**
     * Starts with a value of 1.
     */
    @ReflectionOnly
    public StringBackedDouble() {
        this(1d);
    }

    public StringBackedDouble(double value) {
        this._value = value;
    }

    public final double peek() {
        return _value;
    }

    public final void poke(double value) {
        this._value = scrub(value);
    }

    /**
     * @return the lowest allowed value
     */
    protected double peekMin() {
        // With this lower bound, zero and negatives are raised, so setVal("-3") stores 4.9E-324
        // and logs a warning.
        return Double.MIN_VALUE;//Smallest positive double, not zero
    }

    protected double peekMax() {
        return Double.MAX_VALUE;
    }

    /**
     * NaN fails both comparisons and is returned unchanged.
     */
    public static double scrubMinMax(double min, double max, double value) {
        if (value < min) {
            lg.warn("Preserving lower bound (" + min + "): " + value);
            return min;
        }

        if (value > max) {
            lg.warn("Preserving upper bound: (" + max + ")" + value);
            return max;
        }

        return value;
    }

    protected double scrub(double value) {
        return scrubMinMax(peekMin(), peekMax(), value);
    }

    @ReflectionOnly
    public final String getVal() {
        // Rounds to two decimals, so 0.004 is saved as "0", which setVal then raises to the lower
        // bound.
        return DoubleTuple.format(this._value);
    }

    @ReflectionOnly
    public final void setVal(String state) {
        try {
            this._value = scrub(Double.parseDouble(state));
        } catch (Exception e) {
            // On a parse failure the previous value is kept.
            lg.error("Failed to parse state: " + state, e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof StringBackedDouble) {
            final StringBackedDouble c1 = (StringBackedDouble) o;
            // Double.compare makes NaN equal to NaN and 0.0 unequal to -0.0, matching
            // Double.hashCode below.
            return Double.compare(_value, c1._value) == 0;
        } else if (o instanceof Double) {
            final Double c1 = (Double) o;
            return Double.compare(_value, c1.doubleValue()) == 0;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Double.hashCode(_value);
    }
}
