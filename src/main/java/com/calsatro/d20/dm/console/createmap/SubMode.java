package com.calsatro.d20.dm.console.createmap;

/**
 * A tool that takes over the map canvas of the Create Map dialog until it is committed or
 * cancelled.
 */
interface SubMode {

	/**
	 * Puts the tool's own content onto the canvas.
	 */
	void addressMapCanvas(MapCanvasArea canvas);

	/**
	 * Leaves the tool without applying it.
	 */
	void cancel();
}
