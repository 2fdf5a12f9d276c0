package com.calsatro.common.util.net;

/**
 * Fetched content that can show itself.
 */
public interface Renderable {
	/**
	 * @return the content as an HTML fragment
	 */
	String render();
}
