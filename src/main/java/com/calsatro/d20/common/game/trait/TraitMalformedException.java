/*
 * Checked exception the trait constructors throw when a name is rejected; the message names the
 * trait and, where given, the offending character.
 */
package com.calsatro.d20.common.game.trait;

public class TraitMalformedException extends Exception {

	public TraitMalformedException(final String name) {
		super("The Trait or Skill " + name + " is malformed");
	}
	
	public TraitMalformedException(final String name, final char invalidChar) {
		super("The Trait or Skill " + name + " contains illegal character '" + invalidChar + "'");
	}
}
