/*
 * Runs one exchange over HttpURLConnection while other threads watch it. Setters configure the
 * request before invoke is called. invoke sends the body through sendBody, publishes the response
 * head, then streams the response body through copy, which checks the stopper on every chunk.
 * Waiters on _signaller are woken at two milestones, and the finally block makes the last signal
 * and the optional stream close happen on every exit.
 */
package com.calsatro.common.util.net;

import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.common.util.Stoppable.DeathSignaledException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One HTTP request. {@link #invoke()} runs it on the calling thread: it sends the headers and the
 * body (a file or a {@link DirectHTTPUploader}), reads the response head and then the body, which
 * goes to the stream set with {@link #setStreamToWriteTo(OutputStream)} or else into the response.
 * Other threads can follow the progress through the signal notifier.
 */
public class HTTPRequest {
	private static final Log logger = LogFactory.getLog(HTTPRequest.class);

	private static final int BUFFER_SIZE = 8192;

	private final String _method;
	private final String _url;
	private final List<HTTPHeader> _headers;
	private final File _bodyFile;

	private DirectHTTPUploader _directUploader;
	private OutputStream _streamToWriteTo;
	private boolean _closeOutputStreamWhenDone;
	private ProgressListener _progressListener;
	private Stoppable _stopper;
	private int _timeoutMillis = 0;

	/**
	 * Created fresh by each invoke. Waiters synchronize and wait on it, and signal notifies all of
	 * them.
	 */
	private volatile Object _signaller;
	/**
	 * Within one invoke both flags only ever go from false to true, because signal ORs the new
	 * values in.
	 */
	private volatile boolean _requestComplete = false;
	private volatile boolean _fullyCompleted = false;
	private volatile HTTPResponse _response;

	private HTTPRequest(String method, String url, File bodyFile, List<HTTPHeader> headers) {
		_method = method;
		_url = url;
		_bodyFile = bodyFile;
		_headers = new ArrayList<HTTPHeader>(headers);
	}

	public static HTTPRequest newGetRequest(String url) {
		return new HTTPRequest("GET", url, null, Collections.<HTTPHeader>emptyList());
	}

	/**
	 * A PUT whose body is the content of file.
	 */
	public static HTTPRequest newPutRequest(String url, File file, List<HTTPHeader> headers) {
		return new HTTPRequest("PUT", url, file, headers);
	}

	public void setDirectUploader(DirectHTTPUploader uploader) {
		_directUploader = uploader;
	}

	public HTTPRequest setStreamToWriteTo(OutputStream out) {
		_streamToWriteTo = out;
		return this;
	}

	/**
	 * Closes the stream set with setStreamToWriteTo once the request has ended, even if it failed.
	 */
	public HTTPRequest setCloseOutputStreamWhenDone(boolean close) {
		_closeOutputStreamWhenDone = close;
		return this;
	}

	/**
	 * Receives the upload progress of the body, 0 to 100.
	 */
	public void setProgressListener(ProgressListener listener) {
		_progressListener = listener;
	}

	/**
	 * Connect and read time-out; 0, the default, waits without limit.
	 */
	public void setTimeoutMillis(int timeoutMillis) {
		_timeoutMillis = timeoutMillis;
	}

	/**
	 * Checked between the chunks of the transfer; a signaled stopper ends it with a
	 * DeathSignaledException.
	 */
	public void setStopper(Stoppable stopper) {
		_stopper = stopper;
	}

	/**
	 * Null until {@link #invoke()} has begun; afterwards it is notified when the response head
	 * has arrived and when the request has ended.
	 */
	public Object getRequestCompleteSignalNotifier() {
		return _signaller;
	}

	/**
	 * @return whether the response head has arrived, or the request has failed before it
	 */
	public boolean isRequestComplete() {
		return _requestComplete;
	}

	/**
	 * @return whether the request has ended, body included, successfully or not
	 */
	public boolean isFullyCompleted() {
		return _fullyCompleted;
	}

	/**
	 * @return the response once its head has arrived, else null
	 */
	public HTTPResponse getHTTPResponse() {
		return _response;
	}

	public HTTPResponse invoke() throws CommunicationException, DeathSignaledException {
		// Set first so that the finally block's signal always has a lock, even when the URL is
		// malformed or the connection fails.
		_signaller = new Object();
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(_url).openConnection();
			con.setRequestMethod(_method);
			con.setConnectTimeout(_timeoutMillis);
			con.setReadTimeout(_timeoutMillis);
			for (HTTPHeader header : _headers)
				con.setRequestProperty(header.getName(), header.getValue());

			// A file body takes precedence over a direct uploader when both are set; with neither,
			// no body is sent.
			if (_bodyFile != null || _directUploader != null)
				sendBody(con);

			// getResponseCode sends the request if the body upload has not already done so. It
			// then blocks until the status line and headers arrive.
			HTTPResponse response = new HTTPResponse(con.getResponseCode(), con.getResponseMessage(), con.getHeaderFields());
			_response = response;
			signal(true, false);

			// For error statuses getInputStream throws, so the error stream is used instead. It
			// may be null when the server sent no body, hence the null checks below.
			InputStream in = response.hasSuccessfulCode() ? con.getInputStream() : con.getErrorStream();
			if (_streamToWriteTo != null) {
				if (in != null)
					copy(in, _streamToWriteTo, -1);
			} else {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				if (in != null)
					copy(in, data, -1);
				// With no stream set, the whole body is buffered, and a missing body becomes an
				// empty array.
				response.setData(data.toByteArray());
			}
			return response;
		} catch (IOException ioe) {
			// DeathSignaledException is unchecked and not an IOException, so a stop passes out
			// unwrapped; only I/O failures become a CommunicationException.
			throw new CommunicationException("Failed invoking: " + this, ioe);
		} finally {
			if (con != null)
				con.disconnect();
			if (_streamToWriteTo != null && _closeOutputStreamWhenDone) {
				try {
					_streamToWriteTo.close();
				} catch (IOException ioe) {
					logger.debug("Failed to close the stream of: " + this, ioe);
				}
			}
			// Runs on every exit: success, failure or stop. It also sets the head flag, so a
			// thread waiting for the head is released even when no response arrived.
			signal(true, true);
		}
	}

	private void sendBody(HttpURLConnection con) throws IOException, DeathSignaledException {
		con.setDoOutput(true);
		if (_bodyFile != null) {
			long length = _bodyFile.length();
			// Fixed-length mode sends the file's size as Content-Length and streams the file
			// without holding the whole body in memory.
			con.setFixedLengthStreamingMode(length);
			InputStream in = new FileInputStream(_bodyFile);
			try {
				OutputStream out = con.getOutputStream();
				copy(in, out, length);
				out.close();
			} finally {
				in.close();
			}
		} else {
			// The uploader's length is unknown, so the body goes out in chunks of up to
			// BUFFER_SIZE bytes.
			con.setChunkedStreamingMode(BUFFER_SIZE);
			OutputStream out = con.getOutputStream();
			_directUploader.uploadTo(out);
			out.close();
		}
	}

	/**
	 * Copies in to out chunk by chunk, checking the stopper; with a known length the progress
	 * listener hears the percentage sent.
	 */
	private void copy(InputStream in, OutputStream out, long length) throws IOException, DeathSignaledException {
		byte[] buf = new byte[BUFFER_SIZE];
		long done = 0;
		int read;
		while ((read = in.read(buf)) != -1) {
			if (_stopper != null)
				_stopper.throwIfDead();
			out.write(buf, 0, read);
			done += read;
			// A length of -1, as used for response bodies, or a length of 0 turns progress off.
			// For example, 16384 of 65536 bytes sent reports 25.0.
			if (length > 0 && _progressListener != null)
				_progressListener.updateProgress(100f * done / length);
		}
		out.flush();
	}

	private void signal(boolean requestComplete, boolean fullyCompleted) {
		Object signaller = _signaller;
		// The flag updates and notifyAll share one lock, so a waiter that checks a flag under the
		// same lock cannot miss the notification.
		synchronized (signaller) {
			_requestComplete = _requestComplete || requestComplete;
			_fullyCompleted = _fullyCompleted || fullyCompleted;
			signaller.notifyAll();
		}
		if (fullyCompleted && logger.isDebugEnabled())
			logger.debug("Completed: " + this);
	}

	@Override
	public String toString() {
		return _method + " " + _url;
	}
}
