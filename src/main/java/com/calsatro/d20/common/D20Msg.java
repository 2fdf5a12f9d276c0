/*
 * Builds the text of standard argument-check messages.
 */
package com.calsatro.d20.common;

public class D20Msg {
	private D20Msg() {
	};

	/**
	 * For example, noNull("gump") gives "gump must NOT be null".
	 */
	public static String noNull(String variableName) {
		return variableName + " must NOT be null";
	}
}
