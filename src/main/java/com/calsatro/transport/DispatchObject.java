/*
 * Wraps a payload going out on a Connection together with an integer type code. It also provides
 * the static call path that turns a RemoteStatement into a Request, queues it on a transmitter
 * and, for a synchronous call, waits on a RemoteInvocationBridge for the matching Response. The
 * bridge supplies the request number that ties the Response back to the waiting thread. The bridge
 * is always removed from the BridgeTable when the call ends, whether it returned, timed out or
 * threw.
 */
package com.calsatro.transport;

import com.calsatro.transport.activity.ActivityMonitor;
import com.calsatro.transport.exceptions.LocalException;
import com.calsatro.transport.exceptions.TransportException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class DispatchObject {
	/**
	 * Type codes returned by getObjectType; UNKNOWN covers any payload the public constructor does
	 * not recognise.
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
	 * The payload-less constructors are reached only through Ping and Logoff, so a PING or LOGOFF
	 * type always comes with a null object.
	 */
	private DispatchObject(Connection i_con)
	{
		_con = i_con;
		_obj = null;
		_type = PING;
	}
	
	private DispatchObject(Connection i_con, boolean forLogoff)
	{
		_con = i_con;
		_obj = null;
		_type = LOGOFF;
	}
	
	public DispatchObject(Connection i_con, Object i_obj)
	{
		_con = i_con;
		_obj = i_obj;
		
		final boolean USE_WOX = false;		
		// The type is chosen from the payload's runtime class in this order; a null payload
		// matches none of them and gets UNKNOWN.
		if(_obj instanceof Request) {_type = REQUEST;}
		else if(_obj instanceof Response) {_type = RESPONSE;}
		else if(_obj instanceof ClientIdentification) {_type = CLIENT_ID;}
		else{_type = UNKNOWN;}
	}
	
	public static class Ping extends DispatchObject {

		public Ping(Connection i_con) {
			super(i_con);
		}

		/**
		 * Every Ping equals every other Ping, whatever its connection.
		 */
		@Override
		public boolean equals(Object o) {
			return o instanceof Ping;
		}
	}
	
	public static class Logoff extends DispatchObject {

		public Logoff(Connection i_con) {
			super(i_con, true);
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Logoff;
		}
	}
	
	public Connection getConnection()
	{
		return _con;
	}
	
	public Object getObject()
	{
		return _obj;
	}
	
	public int getObjectType()
	{
		return _type;
	}
	
	/**
	 * A positive wait time makes the call synchronous; zero or negative sends the request and
	 * returns null at once without waiting.
	 */
	public static Object invokeMethod(BridgeTable i_brTable, AbstractTransmitter i_at, Connection i_con, RemoteStatement i_remoteMethod, long i_respectedWaitTime, boolean i_requestCompression, boolean i_responseCompression) throws TransportException, InvocationTargetException
	{
		ActivityMonitor am = i_con.getActivityMonitor();
    	RemoteInvocationBridge rib = i_brTable.getAvailableBridge();
    	boolean sync = i_respectedWaitTime > 0;
    	try
    	{
	    	Request r = new Request(rib.getReqNum(), i_remoteMethod, sync, i_requestCompression, i_responseCompression);
	    	
	    	i_at.addForDispatching(new DispatchObject(i_con, r));
	    	if(!sync)
	    		return null; //nothing left to do...
	    	
	    	am.startSynchronousMethodCall();
			Response response = rib.waitForResponse(i_respectedWaitTime);
			
			if(response == null)
			{
				// A timeout returns null instead of throwing only when the request text contains
				// this name; for an unzipped request that text holds the full signature, for a
				// zipped one just the method name.
				final boolean SWALLOW_TIMEOUT = r.toString().contains("fetchCryptPacket");
				if(!SWALLOW_TIMEOUT) throw new LocalException("Timed-out waiting on response for request: " + r.toString());
				return null;
			}

			// Decoding a zipped response object can fail, and that failure is reported as a
			// LocalException.
			if(response instanceof Response.ObjectResponse)
			{
				try 
				{
					return ((Response.ObjectResponse)response).getResponseObject();
				} 
				catch (Exception e) 
				{
					throw new LocalException("Unable to unzip response object: " + response.toString(), e);
				}
			}
			
			if(response instanceof Response.ExceptionResponse)
			{
				Exception exception = ((Response.ExceptionResponse)response).getExceptionObject();
				// A runtime exception thrown by the remote target reaches the caller unwrapped;
				// any other target failure arrives as the InvocationTargetException, a
				// TransportException is rethrown as is, and any other type is wrapped in a
				// LocalException.
				if(exception instanceof InvocationTargetException)
				{
					Throwable cause = exception.getCause();
					if(cause instanceof RuntimeException)
						throw (RuntimeException)cause;
					throw (InvocationTargetException)exception;
				}
				if(exception instanceof TransportException)
					throw (TransportException)exception;
				throw new LocalException("Unhandled Exception type", exception);
			}
	    }
    	finally
    	{
    		// Runs on every exit, so the bridge never stays in the table; the monitor is stopped
    		// only for synchronous calls, matching the start above.
    		i_brTable.remove(rib);
    		if(sync) am.stopSynchronousMethodCall();
    	}
		// A plain Response carries no value, so a void call yields null.
		return null; // response is neither an ExceptionResponse nor an ObjectResponse
	}
}
