/*
 * Token kinds of the dice grammar, with the text of each noted beside it, plus tokenType, which
 * maps a token string to its kind for DieRollParser.
 */
package com.calsatro.d20.common.roller;

public enum TokenType {
NONE,
    
    PLUS,	// +
    MULT, 	// *
    MINUS,	// -
    DIV,	// /
    ROLL,	// D
    KEEPMORE,// lk
    KEEPLESS,// sk
    SUBEXP, // (
    ENDEXP, // )
    LOOKUP,	// r(key:etc)
    PASSES,	// p[
    MINIMUM,	// m[
    EXPLODE,	// e[
    FATEROLL,// f
    CONSTANT,
    COMMA;	// ,


    /**
     * The result ignores the receiver. Exact-text checks run in order, except that LOOKUP matches
     * any token starting with "r(" and CONSTANT needs only a leading digit. Only an uppercase "D"
     * is a roll, which Tokenizer ensures by mapping "d". Anything else, such as "]", is NONE. An
     * empty string throws StringIndexOutOfBoundsException.
     */
    protected TokenType tokenType(String tok) {
    
    
      if ( tok.equals("+") ) {
          return TokenType.PLUS;
        } else { if ( tok.equals("*") ) {
                return TokenType.MULT;
          } else { if ( tok.equals("-") ) {
                return TokenType.MINUS;
          } else { if ( tok.equals("/") ) {
                return TokenType.DIV;
          } else { if ( tok.equals("D") ) {
                return TokenType.ROLL;
          } else { if ( tok.equals("lk") ) {
                return TokenType.KEEPMORE;
          } else { if ( tok.equals("sk") ) {
                return TokenType.KEEPLESS;
          } else { if ( tok.equals("(") ) {
                return TokenType.SUBEXP;
          } else { if ( tok.equals(")") ) {
                return TokenType.ENDEXP;
          } else { if ( tok.startsWith("r(") ) {
                return TokenType.LOOKUP;
          } else { if ( tok.equals("p[") ) {
                return TokenType.PASSES;
          } else { if ( tok.equals("m[") ) {
                return TokenType.MINIMUM;
          } else { if ( tok.equals("e[") ) {
                return TokenType.EXPLODE;
          } else { if ( tok.equals(",") ) {
                return TokenType.COMMA;
          } else { if ( tok.equals("f") ) {
                return TokenType.FATEROLL; 
          } else { if (Character.isDigit(tok.charAt(0))) {
                return TokenType.CONSTANT;
          }
          }}}}}}}}}}}}}}}
      return TokenType.NONE;
      }

}
