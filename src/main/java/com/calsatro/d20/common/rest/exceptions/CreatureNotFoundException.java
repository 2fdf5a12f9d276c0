/*
 * Checked exception for a creature that cannot be found; the Long constructor appends the UIN to
 * the default message.
 */
package com.calsatro.d20.common.rest.exceptions;

public class CreatureNotFoundException extends Exception {
	public CreatureNotFoundException() {
		super("Creature not found!");
	}

	public CreatureNotFoundException(String s) {
		super(s);
	}

	public CreatureNotFoundException(Long uin) {
		super("Creature not found! UIN = " + uin);
	}
}
