/*
 * Builds an Expression tree from a dice string such as "4d6lk3+2"; the result is evaluated by
 * calling eval on getTree(). The constructor feeds one Tokenizer into repeated ParseSubExp calls,
 * which share _tree and _parent between them. Each call classifies its first token with TokenType
 * and then either builds an operand-operator-operand triple or attaches a single operator, keep or
 * explode node to the tree built so far. There is no precedence: later operators wrap the existing
 * tree, except that a roll following + - * or / takes that operator's right operand as its die
 * count.
 */
package com.calsatro.d20.common.roller;

public class DieRollParser {
    public static boolean testing = false;
    Tokenizer t = null;
    
    /**
     * _tree is the root of the built expression; _parent is the node that later pieces attach to
     * or wrap, and it moves whenever a new node becomes the root.
     */
    private Expression _tree = null;
    private Expression _parent = null;
    
    /**
     * The whole input is parsed during construction. Each ParseSubExp call consumes a few tokens,
     * and the loop ends when a call reports that the input ran out.
     */
    public DieRollParser(String input) {
        Tokenizer tok = new Tokenizer(input);
        boolean done = false;
        while (!done) {
            done = ParseSubExp(tok);
        }

    }
    
    public Expression getTree() {
        return _tree;
    }
    
    public void setTree(Expression tree) {
    _tree = tree;
    }
    
    public static void setTesting(boolean value) {
        testing = value;
    }

    public static boolean isTesting() {
        return testing;
    }    
    
    
    /**
     * Consumes the tokens for one step of the build and returns true only once the input is
     * exhausted. Calls must follow input order on the same Tokenizer, because each step extends
     * the tree left by the previous ones.
     */
    public boolean ParseSubExp(Tokenizer tok) {
        Expression left = null;
        Expression right = null;
        Expression op = null;
        String get = "";	
        TokenType tt = TokenType.NONE;
        
        int depth = 0;

            // nextToken returns null at the end of input. The caught exception comes from the
            // tokenizer scanning past the end, for example an "r(" with no closing parenthesis.
            // Either case ends the constructor's loop.
            try {
                get = tok.nextToken();
            } catch ( ArrayIndexOutOfBoundsException aiobe) {
                return true;
            }
            if (get == null) {
                return true;
            }

        // tokenType ignores its receiver, so calling it on tt simply classifies the string.
        tt = tt.tokenType(get);
        
        // Prints each call's first token type to standard output.
        System.out.println("Token Found: " + tt.toString());
        // A call that starts on an operand reads operand, operator, operand; for example, "2d6"
        // gives D with left 2 and right 6.
        if ((tt == TokenType.CONSTANT) || (tt == TokenType.LOOKUP)) {
            left = new OperandExp(get);
            left.type = tt;
            // If nothing follows the operand, parsing ends; a lone operand such as "5" becomes the
            // tree only when nothing was built before.
            get = tok.nextToken();
            if (get == null) {
                if (_tree == null) {
                    _tree = left;
                }
                return true;
            }
            tt = tt.tokenType(get);
            
            // Any other second token is consumed and left out of the tree, along with the operand.
            if ((tt == TokenType.PLUS) || (tt == TokenType.MINUS) || (tt == TokenType.ROLL)
                || (tt == TokenType.MULT) || (tt == TokenType.DIV)) {
                op = new OperatorExp(get);
                op.type = tt;
                get = tok.nextToken();
                tt = tt.tokenType(get);
                if ((tt == TokenType.CONSTANT) || (tt == TokenType.LOOKUP)) {
                    right = new OperandExp(get);
                    right.type = tt;
                }
                op.setLeft(left);
                op.setRight(right);
                // The first triple becomes both the root and _parent. A later triple fills
                // _parent's first empty child and is left unattached when both children are taken.
                if (_tree == null) {
                    _tree = op;
                    _parent = op;
                } else {
                    if (_parent.left == null) {
                        _parent.setLeft(op);
                    } else {
                        if (_parent.right == null) {
                            _parent.setRight(op);
                        }
                    }
                }
            }

            
        } else { if ((tt == TokenType.PLUS) || (tt == TokenType.MINUS) || (tt == TokenType.ROLL)
                 || (tt == TokenType.MULT) || (tt == TokenType.DIV)) {
                    // A call that starts on an operator continues the existing tree, as with the
                    // "+3" in "2d6+3".
                    op = new OperatorExp(get);
                    op.type = tt;
                    get = tok.nextToken();
                    tt = tt.tokenType(get);
                    if ((tt == TokenType.CONSTANT) || (tt == TokenType.LOOKUP)) {
                        right = new OperandExp(get);
                        right.type = tt;
                    }
                    
                    // A roll takes the right operand of _parent as its count. Any other new
                    // operator takes _parent's place under _parent's own parent, so it
                    // wraps the subtree built so far. _parent changes only when the new operator
                    // becomes the root.
                    Expression subRoot = (_parent == null) ? null : _parent.getParent();
                    // Trace of "2d6+3d8": after "2d6" and "+3", the root is + with children D(2,6)
                    // and 3. The "d8" call takes that 3 as its count, giving +(D(2,6), D(3,8)),
                    // and returns early, so the root and _parent stay on the +.
                    if (op.type == TokenType.ROLL && _parent != null && _parent.right != null
                        && _parent.type != TokenType.ROLL) {
                        op.setLeft(_parent.right);
                        if (right != null) {
                            op.setRight(right);
                        }
                        _parent.setRight(op);
                        return false;
                    }
                    // Otherwise the new operator takes the whole current tree as its left operand,
                    // so operators apply strictly left to right: "2+3*4" builds *(+(2,3),4), which
                    // evaluates to 20.
                    if (_parent != null) {
                        op.setLeft(_parent);
                    } else if (op.type == TokenType.ROLL) {
                        // A roll with no count, e.g. "d6*2", rolls one die, as Dice reads "d8".
                        left = new OperandExp("1");
                        left.type = TokenType.CONSTANT;
                        op.setLeft(left);
                    }
                    if (right != null) {
                        op.setRight(right);
                    }
                    if (subRoot == null) {
                        _tree = op;
                        _parent = op;
                    } else {
                        if (subRoot.left == _parent) {
                            subRoot.setLeft(op);
                        } else {
                            subRoot.setRight(op);
                        }
                    }
                } else {
                  if ((tt == TokenType.KEEPMORE) || (tt == TokenType.KEEPLESS)) {
                    // Built as an OperatorExp, whose "lk" and "sk" keep the highest or lowest
                    // dice of the roll on its left.
                    op = new OperatorExp(get);
                    op.type = tt;
                    get = tok.nextToken();
                    tt = tt.tokenType(get);
                    if ((tt == TokenType.CONSTANT) || (tt == TokenType.LOOKUP)) {
                        right = new OperandExp(get);
                        right.type = tt;
                    }
                    
                	// Requires a node built earlier, since _parent must be non-null here. The keep
                	// wraps the whole tree, so in "4d6lk3" its left child is D(4,6) and its right
                	// child is 3.
                	Expression subRoot = _parent.getParent();
                    op.setLeft(_parent);
                    if (right != null) {
                        op.setRight(right);
                    }
                    if (subRoot == null) {
                        _tree = op;
                        _parent = op;
                    } else {
                        if (subRoot.left == _parent) {
                            subRoot.setLeft(op);
                        } else {
                            subRoot.setRight(op);
                        }
                    }
                    
                    
                } else {
                  if (tt == TokenType.EXPLODE) {

                    // Unlike lk and sk, this node is an OperandExp, so Expression.eval on it
                    // returns its left child's value plus its right child's value.
                    op = new OperandExp(get);
                    op.type = tt;
                    get = tok.nextToken();
                    tt = tt.tokenType(get);
                    if ((tt == TokenType.CONSTANT) || (tt == TokenType.LOOKUP)) {
                        right = new OperandExp(get);
                        right.type = tt;
                    }

                    	// Like the keep branch, this needs a non-null _parent and wraps the whole
                    	// tree built so far.
                    	Expression subRoot = _parent.getParent();
                        op.setLeft(_parent);
                        if (right != null) {
                            op.setRight(right);
                        }
                        if (subRoot == null) {
                            _tree = op;
                            _parent = op;
                        } else {
                            if (subRoot.left == _parent) {
                                subRoot.setLeft(op);
                            } else {
                                subRoot.setRight(op);
                            }
                        }
                  }
                    
                  else {
                    // Tokens that reach here, including parentheses, "]", "," and any unrecognised
                    // text, are consumed without changing the tree. The text that follows them is
                    // read by later calls as ordinary tokens.
                    if ((tt == TokenType.FATEROLL) ||
                        (tt == TokenType.MINIMUM) ||
                        (tt == TokenType.PASSES)) {
                      // These tokens are not handled
                    } else {
                      if (tt == TokenType.SUBEXP) {
                          depth++;
                      }
                        
                      if (tt == TokenType.ENDEXP) {
                          depth--;   
                      }
                     }
                  }
                }
               }
}

        // false makes the constructor call again with the next tokens.
        return false;
    }


    }
