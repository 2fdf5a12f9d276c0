/*
 * Node for an operator token whose eval combines its left and right children. Results are cached
 * in retVal, so each node is computed once. The arithmetic operators fold the two child values,
 * "d" rolls dice through rollDice, and the keep ("lk", "sk") and pass ("p[") operators sort the
 * dice faces of their left roll node before summing or counting them.
 */
package com.calsatro.d20.common.roller;

import java.util.Arrays;

public class OperatorExp extends Expression {
    String op = null;
    /**
     * Cached result; once it is non-null, eval returns it without recomputing.
     */
    Integer retVal = null;
    /**
     * Faces of the dice rolled by this node, filled by rollDice.
     */
    int[] rollValues = null;
    
    public OperatorExp() {
    }
    
    public OperatorExp(String o) {
        setOp(o);
        setValue(o);
    }
    
    public void setOp(String o) {
        op = o;
    }
    
    @Override
    public Integer eval() {
        int index = 0;
    	
        if (this.retVal != null) {
            return this.retVal;
        }
        if (left != null) {
            this.retVal = Integer.valueOf(left.eval());
        } else {
            // A missing left child counts as 0, so an operator with only a right child yields 0
            // combined with the right value.
            this.retVal = 0;
        }
        if (op.equals("+")) {
            if (right != null) {
                this.retVal = this.retVal + Integer.valueOf(right.eval());
            }
        } else if (op.equals("*")) {
            if (right != null) {
            this.retVal = this.retVal * Integer.valueOf(right.eval());
            }
        } else if (op.equals("-")) {
            if (right != null) {
            this.retVal = this.retVal - Integer.valueOf(right.eval());
            }
        } else if (op.equals("/")) {
            if (right != null) {
            this.retVal = this.retVal / Integer.valueOf(right.eval());
            }
            
        } else if (op.equalsIgnoreCase("d")) {
            // value and retVal both end up holding the sum of the dice.
            value = String.valueOf(rollDice());
        } else if (op.equalsIgnoreCase("lk")) {
            rollValues = left.getRollValues();
            Arrays.sort(rollValues);
            // Keep the highest values -- start at the end of array and work backwards and add to total
            this.retVal = 0;
            // With faces sorted to [1,3,4,6] and a right child of 3, index runs 3, 2, 1 while
            // index + 3 >= 4, summing 6+4+3 = 13. With no right child, the loop adds nothing.
            for (index = rollValues.length - 1; index + (right == null ? 0 : Integer.valueOf(right.eval())) >= rollValues.length; index--) {
                this.retVal = this.retVal + rollValues[index];
            }
            
        } else if (op.equalsIgnoreCase("sk")) {
            rollValues = left.getRollValues();
            Arrays.sort(rollValues);
            // Keep the lowest values -- start at the beginning and work forward and add to total
            this.retVal = 0;
            // Sums the first right-value faces of the sorted array; for example, [1,3,4,6] with a
            // right child of 2 gives 1+3 = 4.
            for (index = 0; index < (right == null ? 0 : Integer.valueOf(right.eval())); index++) {
                this.retVal = this.retVal + rollValues[index];
            }
            
        } else if ((op.equalsIgnoreCase("()")) || (op.equalsIgnoreCase("(")) || (op.equalsIgnoreCase(")"))) {
            // Noop
        } else if (op.startsWith("r(")) {
            this.retVal = dbLookup(left.value);
        } else if (op.equalsIgnoreCase("p[")) {
            // passes
            rollValues = left.getRollValues();
            Arrays.sort(rollValues);
            this.retVal = 0;
            // Counts faces at or above the right value, scanning down from the highest; for
            // example, [1,3,4,6] with a right child of 4 counts 6 and 4, giving 2.
            for (index = rollValues.length - 1; index >= 0 && rollValues[index] >= (right == null ? 0 : Integer.valueOf(right.eval())); index--) {
                this.retVal++;
            }
        } else if (op.equalsIgnoreCase("m[")) {
            // minimum
            rollValues = left.getRollValues();
            Arrays.sort(rollValues);
            for (index = 0; rollValues[index] < (right == null ? 0 : Integer.valueOf(right.eval())); index++) {
                                
            }
                        
        } else if ((op.equalsIgnoreCase("e[")) || (op.equalsIgnoreCase("f"))) { }
        
        value = String.valueOf(this.retVal);
        return this.retVal;
    }

    /**
     * Rolls left.eval() dice, each with right.eval() sides, storing every face and returning their
     * total; for example, left 2 and right 6 fill a two-element array. The array is sized only
     * once, from the first left value.
     */
    protected int rollDice() {

        retVal = 0;
        
        if (rollValues == null) {
            int idx = left.eval();
            rollValues = new int[idx];
        }
        
        for (int index = 0; index < left.eval(); index++) {
            rollValues[index] = rollDie(Integer.valueOf(right.eval()));
            retVal += rollValues[index];
        }

        return retVal;
    }

    
    @Override
    public int[] getRollValues() {
        
        // Rolls only on the first request, so later keep or pass evaluations see the same faces.
        // Callers get the node's own array and sort it in place.
        if (rollValues == null) {
            System.out.println("[expression] returning rollDice()");
            rollDice();
        }
        System.out.println("[expression] returning rollValues array");
        return rollValues;
    }
}
