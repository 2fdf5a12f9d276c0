/*
 * Reports dice text that cannot be read as dice, with a user-visible message that quotes the text
 * and may give the reason.
 */
package com.calsatro.d20.common.dice;

import com.sengent.common.control.exception.UserVisibleException;

public class DiceFormatException extends UserVisibleException {

	public DiceFormatException(String dice) {
		super("'" + dice + "' does not describe valid dice");
	}

	public DiceFormatException(String dice, String explanation) {	
		super("'" + dice + "' does not describe valid dice because " + explanation);
	}
}
