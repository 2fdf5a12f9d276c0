/*
 * Holds what HTTPRequest.invoke read from a response. The status and headers are set at
 * construction and the body later, through the package-private setData; the body can then be
 * decoded as text on request.
 */
package com.calsatro.common.util.net;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Status and headers of an HTTP response and, unless the body was streamed elsewhere, its body.
 */
public class HTTPResponse {
	private final int _code;
	private final String _message;
	private final Map<String, List<String>> _headers;
	private byte[] _data;

	HTTPResponse(int code, String message, Map<String, List<String>> headers) {
		_code = code;
		_message = message;
		_headers = headers == null ? Collections.<String, List<String>>emptyMap() : headers;
	}

	void setData(byte[] data) {
		_data = data;
	}

	/**
	 * @return whether the status code is in the 2xx range
	 */
	public boolean hasSuccessfulCode() {
		return _code >= 200 && _code < 300;
	}

	/**
	 * Decodes the body with the charset named by the Content-Type header, UTF-8 if none.
	 */
	public String convertDataResponseToString() throws UnsupportedEncodingException {
		// Returns null when the body was written to another stream, because setData was never
		// called.
		if (_data == null)
			return null;
		String charset = "UTF-8";
		for (Map.Entry<String, List<String>> header : _headers.entrySet()) {
			// HttpURLConnection's header map has a null key for the status line, and header names
			// may arrive in any case.
			if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Content-Type"))
				continue;
			for (String value : header.getValue()) {
				int at = value.toLowerCase().indexOf("charset=");
				// Takes the text after "charset=" up to the next ';', trimmed and without quotes.
				// For text/html; charset="ISO-8859-1"; x=y it gives ISO-8859-1, and a later match
				// overwrites an earlier one.
				if (at >= 0)
					charset = value.substring(at + 8).split(";")[0].trim().replace("\"", "");
			}
		}
		return new String(_data, charset);
	}

	@Override
	public String toString() {
		return _code + " " + _message;
	}
}
