/*
 * Immutable name and value that HTTPRequest.invoke sets as a request property on the connection.
 */
package com.calsatro.common.util.net;

/**
 * One request header, e.g. ("Range", "bytes=0-499").
 */
public class HTTPHeader {
	private final String _name;
	private final String _value;

	public HTTPHeader(String name, String value) {
		_name = name;
		_value = value;
	}

	public String getName() {
		return _name;
	}

	public String getValue() {
		return _value;
	}
}
