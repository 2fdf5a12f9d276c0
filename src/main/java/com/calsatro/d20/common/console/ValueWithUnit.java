/*
 * Pairs a distance in squares with its display text; toString returns only the text.
 */
package com.calsatro.d20.common.console;

public class ValueWithUnit {
    public String getRenderedValue() {
        return renderedValue;
    }

    public int getValueInSquares() {
        return valueInSquares;
    }

    private final  int valueInSquares;
    private final String renderedValue;

    public ValueWithUnit(final int valueInSquares, final String renderedValue) {
        this.valueInSquares = valueInSquares;
        this.renderedValue = renderedValue;
    }

    @Override
    public String toString() {
        return renderedValue;
    }

    @Override
    public boolean equals(final Object o) {
        // Equality and hashing use only the rendered text, so two values with the same text but
        // different square counts are equal and hash alike; a null text equals only another null
        // text.
        if (this == o) return true;
        if (!(o instanceof ValueWithUnit)) return false;

        final ValueWithUnit that = (ValueWithUnit) o;

        if (renderedValue != null ? !renderedValue.equals(that.renderedValue) : that.renderedValue != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return renderedValue != null ? renderedValue.hashCode() : 0;
    }
}
