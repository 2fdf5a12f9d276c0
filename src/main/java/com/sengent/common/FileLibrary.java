/*
 * An alias class that adds nothing to its parent.
 */
package com.sengent.common;

/**
 * The com.sengent name of {@link com.calsatro.common.FileLibrary}, whose helpers it inherits.
 */
public class FileLibrary extends com.calsatro.common.FileLibrary {

	/**
	 * Protected, so only subclasses and the package can construct it.
	 */
	protected FileLibrary() {}
}
