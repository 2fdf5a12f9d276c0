/*
 * Redirects System.err into the log. registerErrorCaptureLogging swaps in an auto-flushing
 * PrintStream over this stream, which gathers bytes into a line buffer and logs each completed
 * line through LoggingManager. shutdownErrorCaptureLogging flushes, restores the saved original
 * stream, and closes the capture, which logs any unterminated remainder. The static original
 * stream is non-null exactly while capture is active, and register and shutdown must be called in
 * pairs.
 */
package com.calsatro.util;

import com.evrenix.util.LoggingManager;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Sends what is printed to System.err, e.g. stack traces printed by libraries, to the log, one
 * line per log entry, instead of the console alone.
 */
public class ErrCaptureStream extends OutputStream {

	private static PrintStream _originalErr;

	private final PrintStream _fallback;
	private final ByteArrayOutputStream _line = new ByteArrayOutputStream(256);
	/**
	 * Set while a line is being logged, so anything the logging prints to System.err meanwhile
	 * goes to the original stream instead of coming back here.
	 */
	private final ThreadLocal<Boolean> _logging = new ThreadLocal<Boolean>();

	private ErrCaptureStream(PrintStream fallback) {
		_fallback = fallback;
	}

	/**
	 * Replaces System.err with a capturing stream; a second call changes nothing.
	 */
	public static synchronized void registerErrorCaptureLogging() {
		if (_originalErr != null)
			return;
		_originalErr = System.err;
		System.setErr(new PrintStream(new ErrCaptureStream(_originalErr), true));
	}

	/**
	 * Flushes what was captured and puts the original System.err back.
	 */
	public static synchronized void shutdownErrorCaptureLogging() {
		if (_originalErr == null)
			return;
		System.err.flush();
		PrintStream capture = System.err;
		System.setErr(_originalErr);
		_originalErr = null;
		capture.close();
	}

	@Override
	public void write(int b) {
		if (Boolean.TRUE.equals(_logging.get())) {
			_fallback.write(b);
			return;
		}
		synchronized (_line) {
			// A \r\n ending yields one entry with no trailing \r; a lone \r is dropped rather than
			// treated as a line end.
			if (b == '\n')
				logLine();
			else if (b != '\r')
				_line.write(b);
		}
	}

	@Override
	public void close() {
		synchronized (_line) {
			if (_line.size() > 0)
				logLine();
		}
	}

	private void logLine() {
		String line = _line.toString();
		_line.reset();
		_logging.set(Boolean.TRUE);
		try {
			LoggingManager.error(ErrCaptureStream.class, line);
		} catch (Throwable t) {
			// If logging throws, the line still reaches the original stream instead of being lost.
			_fallback.println(line);
		} finally {
			_logging.remove();
		}
	}
}
