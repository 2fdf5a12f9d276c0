/*
 * Holds a named dice spec, either as a Dice or as a ValueOrExpression. Each of the two named
 * constructors sets one of them, nulls the other and leaves the tags null. The name is transient,
 * so Java serialization drops it and assignName must set it again.
 */
package com.calsatro.d20.common.dice;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;

import java.io.Serializable;

public class CustomDice implements Serializable {

    private static final long serialVersionUID = -1920646543387397890L;
    private Dice _dice;
    private ValueOrExpression _expression;
    private String[] _tags;

    private transient String _name;

    public CustomDice(Dice dice, String name) {
        _dice = dice;
        _tags = null;
        _expression = null;
        _name = name;
    }

    public CustomDice(ValueOrExpression expression, String name) {
        _expression = expression;
        // This constructor prints the expression to standard output, and it throws if the
        // expression passed in is null.
        System.out.println("expression is " + _expression.getExpression());
        _dice = null;
        _tags = null;
        _name = name;
    }


    public void assignName(String name) {
        _name = name;
    }

    public String accessName() {
        return _name;
    }

    public void setDice(Dice dice) {
        _dice = dice;
    }

    public Dice getDice() {
        return _dice;
    }

    public void setExpression(ValueOrExpression expression) {
        _expression = expression;
    }

    public ValueOrExpression getExpression() {
        return _expression;
    }

    public String[] getTags() {
        return _tags;
    }

    public void setTags(String[] tags) {
        this._tags = tags;
    }

    /**
     * The no-argument constructor leaves every field null.
     */
    public CustomDice(){}

}
