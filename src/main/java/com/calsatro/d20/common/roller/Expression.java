/*
 * Base node of a dice expression tree, holding its token text, its TokenType and links to its
 * left, right and parent nodes. eval parses constants from their text, resolves lookup tokens
 * through dbLookup and otherwise adds the values of its children, then writes the result back into
 * value. OperandExp uses this eval directly, while OperatorExp overrides it.
 */
package com.calsatro.d20.common.roller;

import com.calsatro.d20.common.dice.Dice;

import java.util.Random;

public class Expression {

    String value = null;
    Random roller = null;
    TokenType type = TokenType.NONE;
    Dice die = null;
    Dice.RollResult result = null;
    
    protected Expression left = null;
    protected Expression right = null;
    
    private Expression parent = null;
    
    public Expression() {
        roller = new Random();
    }

    public Expression(String exp) {
        value = exp;
    }
    
    public Expression getParent() {
        return parent;
    }
    
    public void setParent(Expression p) {
        parent = p;
    }
    
    /**
     * Also sets the child's parent link, which DieRollParser reads through getParent when splicing
     * nodes; operand must be non-null.
     */
    public void setLeft(Expression operand) {
        left = operand;
        left.setParent(this);
    }
    
    public void setRight(Expression operand) {
        right = operand;
        right.setParent(this);
    }
    
    public void setValue(String text) {
        value = text;
    }
    
    public void setTokenType(TokenType tt) {
        type = tt;
    }
    
    public Integer eval() {

        Integer retVal = null;
        
        // A CONSTANT whose text is not a plain integer makes Integer.valueOf throw
        // NumberFormatException. A LOOKUP goes through dbLookup, and any other node with a left
        // child returns left plus right.
        if (type == TokenType.CONSTANT) {
            retVal = Integer.valueOf(value);
        } else if (type == TokenType.LOOKUP) {
            retVal = Integer.valueOf(dbLookup(value));
        } else if (left != null) {
            retVal = left.eval();
            if (right != null)
                retVal = retVal + right.eval();
        }
        // The result replaces value, so a LOOKUP node "r(str)" reads "10" afterwards.
        value = String.valueOf(retVal);
        return retVal;
    }

    /**
     * Rolls a single die with the given number of sides and keeps the Dice and its RollResult on
     * this node; OperatorExp.rollDice calls this once per die.
     */
    protected int rollDie(int size) {
        die = new Dice(1, size);
        result = die.roll();
        return result.total();
    }
    
    /**
     * OperatorExp overrides this; a keep or pass operator whose left child is any other node
     * receives null.
     */
    public int[] getRollValues() {
        return null;
    }
    
    public String printTree() {
        String retv = "";
     
        if (type == TokenType.NONE) {
            
        }
        if (type == TokenType.CONSTANT) {
         
        }
        if (type == TokenType.LOOKUP) {
           
        }
        return retv;
    }
    
    /**
     * Returns 10 for every key.
     */
    protected int dbLookup(String key) {
        return 10;
    }
}
