/*
 * Runs an HTTPRequest through a shared thread pool and lets the caller block for its result.
 * queueRequestInvocation wraps the request in an InvokerState; its dispatch records the response
 * or thrown error and wakes waiters on a private monitor. decodeFromRequest pipes the body into a
 * stream that the caller's thread decodes while the queued invocation writes. It then waits for
 * the invocation to end before returning.
 */
package com.calsatro.common.util.net;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.threading.threadedqueue.ThreadedQueue;
import com.calsatro.common.util.Stoppable.DeathSignaledException;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HTTPInvoker {
	private static final Log logger = LogFactory.getLog(HTTPInvoker.class);
	
	private HTTPInvoker() {/*Hide*/
	}

	static class InvokerState implements RequestHelper {
		private AtomicReference<HTTPResponse> _response;
		private AtomicReference<Throwable> _throwable;

		/**
		 * Read and written only while holding _signaller, and set in a finally block so waiters
		 * wake after a failure too.
		 */
		private volatile boolean _completed;
		private Object _signaller;
		private HTTPRequest _request;

		private InvokerState(HTTPRequest request) {
			_request = request;
			_response = new AtomicReference<HTTPResponse>();
			_throwable = new AtomicReference<Throwable>();
			_completed = false;
			_signaller = new Object();
		}

		/**
		 * Catches every Throwable, Errors included, and stores it so waitForResponse can rethrow
		 * it on the waiting thread.
		 */
		protected final void dispatch() {
			try {
				HTTPResponse response = _request.invoke();
				_response.set(response);
			} catch (Throwable t) {
				logger.debug("Error invoking: " + _request.toString(), t);
				_throwable.set(t);
			} finally {
				synchronized (_signaller) {
					_completed = true;
					_signaller.notifyAll();
				}
			}
		}

		/**
		 * Polls every 5 ms until the request hands out a non-null completion notifier to wait on.
		 */
		private Object waitForRequestCompleteSignalNotifier() {
			Object signaller = null;
			{
				boolean first = true;
				do {
					if (!first) {
						try {
							Thread.sleep(5);
						} catch (Exception e) {/* No worries */
						}
					}
					first = false;
					signaller = this._request.getRequestCompleteSignalNotifier();
				} while (signaller == null);
			}
			return signaller;
		}

		/**
		 * Waits on the request's own notifier until isRequestComplete. A fully completed request
		 * goes through waitForResponse, so a stored error is rethrown. Otherwise the request's
		 * current HTTPResponse is returned without waiting for dispatch to end.
		 */
		@Override
		public final HTTPResponse waitForRequestComplete() throws CommunicationException, DeathSignaledException {
			Object signaller = waitForRequestCompleteSignalNotifier();
			synchronized (signaller) {
				while (!_request.isRequestComplete()) {
					try {
						signaller.wait();
					} catch (Exception e) {/* No worries */
					}
				}
			}
			if (_request.isFullyCompleted()) {
				return waitForResponse();
			}
			return _request.getHTTPResponse();
		}

		@Override
		public final HTTPResponse waitForResponse() throws CommunicationException, DeathSignaledException {
			synchronized (_signaller) {
				// Rechecks after each wake-up, and interruptions are swallowed so the wait carries
				// on.
				while (!_completed) {
					try {
						_signaller.wait();
					} catch (Exception e) {/* No worries */
					}
				}
			}
			Throwable err = _throwable.get();
			// CommunicationException and DeathSignaledException are rethrown as they are and
			// Errors keep their type. Anything else is wrapped in a CommunicationException naming
			// the request.
			if (err != null) {
				if (err instanceof CommunicationException)
					throw (CommunicationException) err;
				if (err instanceof DeathSignaledException)
					throw (DeathSignaledException) err;
				if (err instanceof Error)
					throw (Error) err;
				throw new CommunicationException("Error invoking HTTP Request: " + _request.toString(), err);
			}
			return _response.get();
		}
	}

	/**
	 * Returns at once; the caller waits through the returned helper.
	 */
	public static RequestHelper queueRequestInvocation(HTTPRequest request) {
		ThreadedQueue threadPool = HTTPHandler.accessStaticInternalThreadPool();
		InvokerState state = new InvokerState(request);
		threadPool.addForDispatching(state);
		return state;
	}

	public static <T> T uploadAndDecodeFromRequest(HTTPRequest request, 
			DirectHTTPUploader uploader, HTTPDecoder<? extends T> decoder, String desc, 
			HTTPResponse[] response) throws CommunicationException, DeathSignaledException {
		// Attaches the uploader, then decodes exactly as decodeFromRequest does.
		request.setDirectUploader(uploader);
		return decodeFromRequest(request, decoder, desc, response);
	}
	
	public static <T> T decodeFromRequest(HTTPRequest request, HTTPDecoder<? extends T> decoder, String desc, HTTPResponse[] response) throws CommunicationException, DeathSignaledException {
		// A piped stream needs its reader and writer on different threads. Decoding here while the
		// queued invocation writes keeps the writer from blocking for good once the pipe buffer is
		// full.
		PipedInputStream input = new PipedInputStream();
		PipedOutputStream output = null;
		try {
			output = new PipedOutputStream(input);
		} catch (IOException ioe) {
			/* Dead pipe */}

		// Closing the output when the request is done gives the decoder its end-of-stream.
		request.setStreamToWriteTo(output).setCloseOutputStreamWhenDone(true);

		RequestHelper httpHelper = queueRequestInvocation(request);

		// Waits for the request to signal completion, so res can go to the decoder and to
		// response[0].
		HTTPResponse res = httpHelper.waitForRequestComplete();
		// response is an optional out-parameter; slot 0 receives the response.
		if (response != null)
			response[0] = res;

		T decoded = null;
		try {
			try {
				 decoded = decoder.decodeFromHTTPStream(res, input);
			} finally {
				try {
					// Closing the read end makes further writes by the request fail with an
					// IOException instead of blocking.
					input.close();
				} catch (IOException ioe) {
					logger.debug("Error while trying to close the pipe of '" + desc + " data'", ioe);}
			}
		} catch (Exception ex) {
			// After any decode failure, waits for the invocation to end first. The invocation's
			// own error, if any, becomes the cause, and the decode stack trace goes into the
			// message.
			boolean stopped = ex instanceof DeathSignaledException;

			try {
				res = httpHelper.waitForResponse();
			} catch (Exception cause) {
				if (stopped) {
					throw new DeathSignaledException("Stopped when accessing '" + desc + " data' for: "
							+ request.toString() + " Details: " + ObjectLibrary.captureStackTrace(ex), cause);
				} else {
					throw new CommunicationException("Failed accessing '" + desc + " data' for: " + request.toString()
							+ " Details: " + ObjectLibrary.captureStackTrace(ex), cause);
				}
			}

			// A stop becomes DeathSignaledException, a CommunicationException passes through, and
			// other failures are wrapped.
			if (stopped) {
				throw new DeathSignaledException("Stopped when accessing '" + desc
						+ " data' for: " + request.toString(), ex);
			} else if (ex instanceof CommunicationException) {
				throw (CommunicationException) ex;
			} else {
				throw new CommunicationException("Failed accessing '" + desc + " data' for: " + request.toString(),
						ex);
			}
		}

		@SuppressWarnings("unused")
		HTTPResponse followup = httpHelper.waitForResponse();/* Wait for the request to finish */

		return decoded;
	}

}
