/*
 * Declares one query reporting whether validation is currently running.
 */
package com.calsatro.d20.dm.console.mapwizard;

public interface ValidationListener {

	boolean isValidating();
}
