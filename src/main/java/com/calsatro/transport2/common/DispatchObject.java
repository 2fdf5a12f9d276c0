/*
 * Pairs a queued object with its connection and a type code, which the constructor derives from
 * the object's class; Ping and Logoff carry no object. invokeMethod drives one remote call. It
 * takes a bridge from the BridgeTable for its request number and queues a Request on the
 * transmitter. For a synchronous call it then waits on that bridge for the matching Response and
 * turns it into a return value or an exception. The bridge is always removed from the table again.
 */
package com.calsatro.transport2.common;

import com.calsatro.transport2.common.activity.ActivityMonitor;
import com.calsatro.transport2.common.exceptions.LocalException;
import com.calsatro.transport2.common.exceptions.TransportException;
import com.calsatro.transport2.common.handshake.ClientIdentification;

import java.lang.reflect.InvocationTargetException;

/**
 * An object queued for the transmitter or the dispatcher, with the connection it came from or
 * goes to and its type.
 */
public class DispatchObject {
	/**
	 * Type codes; anything that is not a Request, Response or ClientIdentification, including
	 * null, is UNKNOWN.
	 */
	public static final int UNKNOWN = 0;
	public static final int REQUEST = 1;
	public static final int RESPONSE = 2;
	public static final int PING = 3;
	public static final int CLIENT_ID = 4;
	public static final int LOGOFF = 5;

	private Connection _con;
	private Object _obj;
	private int _type;

	/**
	 * Used only by Ping and Logoff, which have no payload object.
	 */
	private DispatchObject(Connection con, int type) {
		_con = con;
		_obj = null;
		_type = type;
	}

	public DispatchObject(Connection con, Object obj) {
		_con = con;
		_obj = obj;
		if(_obj instanceof Request)
			_type = REQUEST;
		else if(_obj instanceof Response)
			_type = RESPONSE;
		else if(_obj instanceof ClientIdentification)
			_type = CLIENT_ID;
		else
			_type = UNKNOWN;
	}

	public static class Ping extends DispatchObject {
		public Ping(Connection con) {
			super(con, PING);
		}

		@Override
		public boolean equals(Object o) {
			// Two Pings for the same connection object are equal and hash alike, so a hash-based
			// collection holds only one of them.
			return (o instanceof Ping) && ((Ping)o).getConnection() == getConnection();
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(getConnection());
		}
	}

	public static class Logoff extends DispatchObject {
		public Logoff(Connection con) {
			super(con, LOGOFF);
		}
	}

	public Connection getConnection() {
		return _con;
	}

	public Object getObject() {
		return _obj;
	}

	public int getObjectType() {
		return _type;
	}

	/**
	 * Sends the statement as a Request and, unless timeOut is not positive (asynchronous), waits
	 * for its Response: returns the result, or throws what the remote method threw (wrapped with
	 * local information) or the transport failure.
	 */
	public static Object invokeMethod(BridgeTable brTable, AbstractTransmitter transmitter, Connection con,
			RemoteStatement statement, long timeOut, boolean secure, int[] masterSecret,
			boolean zipRequest, boolean zipResponse) throws TransportException, InvocationTargetException {
		ActivityMonitor am = con.getActivityMonitor();
		// The bridge supplies the request number, which lets the Response find this waiting call.
		RemoteInvocationBridge rib = brTable.getAvailableBridge();
		// A timeOut of zero or less makes the call asynchronous: it returns null right after
		// queuing, and the bridge is still removed in finally.
		boolean sync = timeOut > 0;
		try {
			Request request = new Request(rib.getReqNum(), statement, sync, secure, masterSecret, zipRequest, zipResponse);
			transmitter.addForDispatching(new DispatchObject(con, request));
			if(!sync)
				return null;

			// Marks a synchronous call on the connection's monitor for the length of the wait; the
			// finally ends the mark even if the wait fails.
			am.startSynchronousMethodCall();
			Response response;
			try {
				response = rib.waitForResponse(timeOut);
			} finally {
				am.stopSynchronousMethodCall();
			}

			// Null means the wait ran out or ended without a response.
			if(response == null)
				throw new LocalException("Timed-out waiting on response for request: " + request.toString());
			if(response instanceof Response.ObjectResponse)
				return ((Response.ObjectResponse)response).getResponseObject(masterSecret);
			if(response instanceof Response.ExceptionResponse)
				TransportException.throwWrappedWithLocalInfo(statement, ((Response.ExceptionResponse)response).getExceptionObject(masterSecret));
			// Reached for any other kind of Response.
			return null;
		} finally {
			// Always removes the bridge, whether the call returned, timed out or threw.
			brTable.remove(rib);
		}
	}
}
