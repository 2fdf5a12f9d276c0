/*
 * Node holding token text, used for constants, lookups and explode tokens, and evaluated by
 * Expression.eval.
 */
package com.calsatro.d20.common.roller;

public class OperandExp extends Expression {
    public OperandExp(String s) {
        setValue(s);
    }
}
