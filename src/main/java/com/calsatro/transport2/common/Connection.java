/*
 * Base class for one end of a socket link, built on a pair of object streams. The constructor sets
 * up the streams and an ActivityMonitor, and subclasses supply doReadObject and doWriteObject.
 * readObject and writeObject wrap these two methods, so both synchronize on the connection. Writes
 * are reported to the ActivityMonitor as outgoing activity. close shuts down the monitor, the
 * streams and the socket.
 */
package com.calsatro.transport2.common;

import com.calsatro.transport2.common.activity.ActivityMonitor;
import com.calsatro.transport2.common.activity.ActivityNotifier;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;

/**
 * One end of a link: object streams over a socket, each message a header byte and, for most
 * headers, a serialized object. The server first sends its version string (readDirectUTF).
 */
public abstract class Connection {

	protected Socket _socket;
	protected ActivityMonitor _activityMonitor;
	protected ObjectInputStream _in;
	protected ObjectOutputStream _out;

	/**
	 * Exposed through getNumReads and getNumWrites; this class only sets them to zero.
	 */
	protected int _numberOfReads;
	protected int _numberOfWrites;

	protected Connection(Socket sock, ActivityNotifier activityNotifier) throws IOException {
		_socket = sock;
		// The output stream is created and flushed before the input stream, because the
		// ObjectInputStream constructor blocks until it reads the peer's stream header; if both
		// ends opened input first, neither would proceed.
		_out = new ObjectOutputStream(_socket.getOutputStream());
		_out.flush();
		_in = new ObjectInputStream(_socket.getInputStream());
		_numberOfReads = 0;
		_numberOfWrites = 0;
		_activityMonitor = new ActivityMonitor(this, activityNotifier);
	}

	/**
	 * @return what activity events name as their source
	 */
	public abstract Object getSource();

	protected abstract Object doReadObject() throws IOException, ClassNotFoundException;

	protected abstract void doWriteObject(Serializable obj) throws IOException;

	public ActivityMonitor getActivityMonitor() {
		return _activityMonitor;
	}

	public boolean isCurrentlyActive() {
		return _activityMonitor.isCurrentlyActive();
	}

	public int getNumReads() {
		return _numberOfReads;
	}

	public int getNumWrites() {
		return _numberOfWrites;
	}

	public int available() throws IOException {
		return _in.available();
	}

	/**
	 * Reads a string written outside the header/object framing, such as the server's version.
	 */
	public String readDirectUTF() throws IOException {
		return _in.readUTF();
	}

	public synchronized Object readObject() throws IOException, ClassNotFoundException {
		return doReadObject();
	}

	public synchronized void writeObject(Serializable obj) throws IOException {
		try {
			_activityMonitor.startOutgoingActivity();
			doWriteObject(obj);
			// reset clears the stream's table of written objects, so the table does not grow
			// without bound, and a changed object that is sent again goes out in full rather than
			// as a back-reference.
			_out.reset();
		} finally {
			// In a finally block, so a failed write still ends the outgoing activity.
			_activityMonitor.stopOutgoingActivity();
		}
	}

	public boolean isClosed() {
		return _socket.isClosed();
	}

	public synchronized void close() {
		// Each close has its own try, so one failure does not skip the rest; errors are ignored.
		try { _activityMonitor.close(); } catch(Exception e) {}
		try { _in.close(); } catch(Exception e) {}
		try { _out.close(); } catch(Exception e) {}
		try { _socket.close(); } catch(Exception e) {}
	}
}
