/*
 * Checked exception for a missing creature image, built with a default message, a caller's
 * message, or a default that names the UIN.
 */
package com.calsatro.d20.common.rest.exceptions;

public class CreatureImageExcaption extends Exception {
    public CreatureImageExcaption() {
        super("Creature Image not found!");
    }

    public CreatureImageExcaption(String data) {
        super(data);
    }

    public CreatureImageExcaption(Long uin) {
        super("Creature Image not found! UIN = " + uin);
    }
}
