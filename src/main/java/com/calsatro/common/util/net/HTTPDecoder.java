/*
 * Turns an HTTP response and its body stream into a value of type T.
 */
package com.calsatro.common.util.net;

import java.io.InputStream;

public interface HTTPDecoder<T> {
	public T decodeFromHTTPStream(HTTPResponse response, InputStream stream) throws Exception;

}
