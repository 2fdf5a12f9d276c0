/*
 * Holds no members, and its private constructor stops any instance from being created.
 */
package com.sengent.common;

/**
 * Names the XML helpers in the log; the XML encoding itself is done by
 * com.calsatro.d20.common.util.XML.
 */
public class XMLLibrary {

	/**
	 * Private, so the class can never be instantiated.
	 */
	private XMLLibrary() {}
}
