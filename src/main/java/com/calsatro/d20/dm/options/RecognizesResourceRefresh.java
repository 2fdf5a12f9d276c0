package com.calsatro.d20.dm.options;

/**
 * Implemented by a class (gump or panel) that reloads its resources when a
 * resource refresh is requested.
 */
public interface RecognizesResourceRefresh {
	/**
	 * Called when a resource refresh is requested; implementors reload their resources.
	 */
	public void recognizeResourceRefresh();
}
