/*
 * Writes a request body itself; HTTPRequest sends that body in chunked mode and closes the stream
 * afterwards.
 */
package com.calsatro.common.util.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a request body straight into the connection, for bodies that are produced on the fly.
 */
public interface DirectHTTPUploader {
	void uploadTo(OutputStream out) throws IOException;
}
