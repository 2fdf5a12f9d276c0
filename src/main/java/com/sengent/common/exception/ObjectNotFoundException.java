/*
 * Checked exception for a failed lookup. It carries only a message.
 */
package com.sengent.common.exception;

/**
 * A looked-up object does not exist.
 */
public class ObjectNotFoundException extends Exception {
	private static final long serialVersionUID = 2450853624916573068L;

	public ObjectNotFoundException(String message) {
		super(message);
	}
}
