/*
 * Has only a private constructor, so it cannot be instantiated from outside.
 */
package com.calsatro.d20.common;

/**
 * Binds images uploaded by a player into the game-master's RES under fixed names; callers use its
 * class as the log source of those uploads.
 */
public final class ManuallySpecifiedImageBinder {

	private ManuallySpecifiedImageBinder() {
	}
}
