/*
 * Holds either a fixed integer or a text expression, where a non-null expression means the
 * expression form is in use and the integer otherwise. Input of either form can come from an
 * arbitrary object, which is parsed as an integer when possible and kept as text when not.
 */
package com.ralvavia.temp_extraction.plugin.feature.model;

import java.io.Serializable;
import java.util.Objects;

public class ValueOrExpression implements Serializable {

    private static final long serialVersionUID = -3242230604909308328L;

    private String expression;
    /**
     * Defaults to 0, so an instance with neither a value nor an expression reads as the number 0.
     */
    private Integer value = 0;

    public ValueOrExpression() {
    }

    public ValueOrExpression(String expression) {
        this.expression = expression;
    }

    public ValueOrExpression(Integer value) {
        this.value = value;
        expression = null;
    }

    public void setValueOrExpression(final Object valueOrExpression) {

        try {
            // String.valueOf turns any input into text first, so "42" and Integer 42 both store 42
            // and clear the expression; a null input becomes "null", fails to parse, and leaves
            // the expression null.
            value = Integer.valueOf(String.valueOf(valueOrExpression));
            expression = null;
        } catch (Exception ex) {
            // The earlier integer value is left as it was when the input does not parse.
            expression = (String) valueOrExpression;
        }
    }

    public Object getValueOrExpression() {
        return isExpression() ? expression : value;
    }

    public String getValueOrExpressionAsString() {
        return isExpression() ? expression : value.toString();
    }

    public boolean isExpression() {
        return expression != null;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public Integer getValue() {
        return value;
    }

    public Byte getByteValue() {
        // Keeps only the low 8 bits as a signed byte, so 300 becomes 44 and -1 stays -1.
        return (byte) value.intValue();
    }

    @Deprecated
    public void setValue(Integer value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return isExpression() ? expression : String.valueOf(value);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ValueOrExpression)) return false;

        final ValueOrExpression that = (ValueOrExpression) o;

        // Both fields are compared, so two expression instances with the same text still differ if
        // their integer values differ.
        if (!Objects.equals(value, that.value)) return false;
        if (expression != null ? !expression.equals(that.expression) : that.expression != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = expression != null ? expression.hashCode() : 0;
        result = 31 * result + value;
        return result;
    }
}
