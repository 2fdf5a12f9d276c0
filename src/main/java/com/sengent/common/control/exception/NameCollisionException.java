/*
 * Checked exception whose only payload is the colliding name. Callers read the name back with
 * getMessage().
 */
package com.sengent.common.control.exception;

/**
 * A name that is already taken; the message is the name that collided.
 */
public class NameCollisionException extends Exception {
	/**
	 * Fixed so the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 3318052207785124951L;

	public NameCollisionException(String name) {
		super(name);
	}
}
