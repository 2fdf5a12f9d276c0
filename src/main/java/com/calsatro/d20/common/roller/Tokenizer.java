/*
 * Splits a dice string into tokens on demand, keeping its position in loc across nextToken calls
 * and returning null at the end of input. Whitespace is skipped, and brackets, operators and "d"
 * are single-character tokens, with "d" normalised to "D". "e[", "m[" and "p[" are two-character
 * tokens, and "r(" runs through the next ")". Runs of letters or of digits each become one token.
 */
package com.calsatro.d20.common.roller;

public class Tokenizer {

    private char[] parseVal = null;
    private int loc = 0;
    
    

    public Tokenizer(String input) {
        setParseString(input);
    }
    
    public Tokenizer() {}
    
    /**
     * loc is not reset, so a new string is read from the old position.
     */
    public void setParseString(String s) {
    parseVal = s.toCharArray();
    }

    public String nextToken() {
    int retLoc = 0;
    // The buffer is as long as the whole input, so any token fits; unused slots stay zero.
    char[] ret = new char[parseVal.length];

    if (loc >= parseVal.length) {
        return null;
    }
    while (loc < parseVal.length && Character.isWhitespace(parseVal[loc])) {
        loc++;
    }
    // Input that ends in whitespace also yields null.
    if (loc >= parseVal.length) {
        return null;
    }
    if ((parseVal[loc] == '(') || (parseVal[loc] == ')') || (parseVal[loc] == '[')
        || (parseVal[loc] == ']')) {
        ret[retLoc] = parseVal[loc];
        if (loc < parseVal.length) {
            loc++;
            retLoc++;
        }
    } else { if ( parseVal[loc] == 'D' || parseVal[loc] == 'd' ) {
            ret[retLoc] = 'D';
            if (loc < parseVal.length) {
                loc++;
                retLoc++;
            }
    } else { if ((parseVal[loc] == '+') || (parseVal[loc] == '-') || (parseVal[loc] == '*')
            || (parseVal[loc] == '/')) {
                ret[retLoc] = parseVal[loc];
                if (loc < parseVal.length) {
                    loc++;
                    retLoc++;
                }
    } else { if ((parseVal[loc] == 'e') || (parseVal[loc] == 'm') || (parseVal[loc] == 'p')) {
                // e, m and p form a two-character token only when followed by "["; otherwise they
                // stand alone, so "max" yields "m" and then "ax".
                if (loc + 1 < parseVal.length && parseVal[loc + 1] == '[') {
                    ret[retLoc] = parseVal[loc];
                    retLoc++;
                    loc++;

                    ret[retLoc] = parseVal[loc];
                    loc++;
        	  retLoc++;
                } else {
                    ret[retLoc] = parseVal[loc];
                    loc++;
                    retLoc++;
                }
    } else { if (parseVal[loc] == 'r') {
                // The token runs through the first ")", as in "r(str)". Without a closing
                // parenthesis the scan runs off the end and throws ArrayIndexOutOfBoundsException,
                // which DieRollParser treats as the end of input.
                if (loc + 1 < parseVal.length && parseVal[loc + 1] == '(') {
                    while (parseVal[loc] != ')') {
                        ret[retLoc] = parseVal[loc];
                        loc++;
                        retLoc++;
                    }
                    ret[retLoc] = parseVal[loc];
                    loc++;
                    retLoc++;
                } else {
                    ret[retLoc] = parseVal[loc];
                    loc++;
                    retLoc++;
                }
    } else { if (Character.isAlphabetic(parseVal[loc])) {
                while (loc < parseVal.length && Character.isAlphabetic(parseVal[loc])) {
                    ret[retLoc] = parseVal[loc];
                    loc++;
                    retLoc++;
                }
    } else { if (Character.isDigit(parseVal[loc])) {
                while (loc < parseVal.length && Character.isDigit(parseVal[loc])) {
                    ret[retLoc] = parseVal[loc];
                    loc++;
                    retLoc++;
                }
            } else {
                // Any other character, such as "," or ":", becomes a token on its own.
                ret[retLoc] = parseVal[loc];
                loc++;
                retLoc++;
            }
    }}}}}}

    // Terminates the token; trim then strips this and the trailing zero slots, since it removes
    // every leading and trailing character at or below a space.
    if (retLoc < ret.length) {
        ret[retLoc] = 0x00;
    }
    return String.valueOf(ret).trim();
    }

    public String peekNext() {
        return null;
    }

}
