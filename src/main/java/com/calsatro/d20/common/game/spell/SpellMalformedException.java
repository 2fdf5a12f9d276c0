/*
 * Checked exception for a spell that is malformed or contains an illegal character, naming the
 * spell in its message.
 */
package com.calsatro.d20.common.game.spell;

public class SpellMalformedException
        extends Exception {
    public SpellMalformedException(String name) {
        super("The spell " + name + " is malformed");
    }

    public SpellMalformedException(String name, char invalidChar) {
        super("The spell " + name + " contains illegal character '" + invalidChar + "'");
    }
}
