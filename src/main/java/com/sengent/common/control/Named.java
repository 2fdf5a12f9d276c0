/*
 * A one-method contract: implementers supply the name that is shown.
 */
package com.sengent.common.control;

/**
 * Something with a name to show.
 */
public interface Named {
	String getName();
}
