/*
 * Has a single callback with no arguments, so each listener must itself know which image to check.
 */
package com.calsatro.d20.common.util;

/**
 * Told, on the event thread, that an image it may be showing has arrived from the RES server.
 */
public interface RESImageUpdateListener {

	public void recognizeUpdatedImage();
}
