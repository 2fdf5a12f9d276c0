/*
 * Pairs a tag name with an attribute value; blast removes elements of that tag carrying that
 * value.
 */
package com.evrenix.jfx.node.web;

public final class TagToBlast {
	private final String _tag;
	private final String _clazz;

	public TagToBlast(String tag, String clazz) {
		super();
		this._tag = tag;
		this._clazz = clazz;
	}

	public String getTag() {
		return _tag;
	}

	public String getClazz() {
		return _clazz;
	}
}
