/*
 * Checked exception whose message quotes the encoded data that failed to decode.
 */
package com.calsatro.d20.common.game.creatureclass;

public class CreatureClassMalformedException extends Exception {

	public CreatureClassMalformedException(String encoded) {
		super("The following data does not decode: " + encoded);
	}

}
