/*
 * Checked exception for request JSON that the mappers can't read or apply.
 */
package com.calsatro.d20.common.rest.exceptions;

public class IncorrectJSONException extends Exception {
	public IncorrectJSONException() {
		super("Incorrect JSON!");
	}

	public IncorrectJSONException(String s) {
		super(s);
	}
}
