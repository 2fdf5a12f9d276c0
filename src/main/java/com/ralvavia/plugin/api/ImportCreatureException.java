/*
 * Checked exception an import plugin throws when it cannot import, with or without a cause.
 */
package com.ralvavia.plugin.api;

public class ImportCreatureException extends Exception {

	private static final long serialVersionUID = 3318526931526311406L;

	public ImportCreatureException(String message) {
		super(message);
	}

	public ImportCreatureException(String message, Throwable cause) {
		super(message, cause);
	}
}
