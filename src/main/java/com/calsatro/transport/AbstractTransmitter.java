/*
 * Writes outgoing requests and responses to their connections from a worker-thread queue. Items
 * arrive as DispatchObject instances, for example from AbstractDispatcher.transmit, and dispatch
 * reads the connection and message type before handing the message to transmitObject. A failed
 * write closes that connection instead of propagating, so one broken link does not stop the
 * queue's threads.
 */
package com.calsatro.transport;

import com.evrenix.util.LoggingManager;
import com.sengent.common.threading.threadedqueue.ThreadedQueue;

import java.io.Serializable;
import java.util.Arrays;

public abstract class AbstractTransmitter extends ThreadedQueue
{	
	private String _name;
	
	protected AbstractTransmitter(String name, int maxPoolSize,int persistentPoolSize)
	{
		super(name,maxPoolSize,persistentPoolSize);
		_name = name;
		
		setWaitTime(Long.MAX_VALUE);
		setTimeOut(6);
	}
	
	/***************** CALLED by FRAMEWORK... do not call directly! ********************/
	
	protected void handleThreadException(Throwable t)
	{
		LoggingManager.warn(AbstractTransmitter.class,"Uncaught Throwable in "+_name,t);
	}
	
	public final void shutdown()
	{
		try
		{
			super.terminate();
			LoggingManager.info(AbstractTransmitter.class,_name+" shutdown.");
		}
		catch(Exception ex)
		{
			LoggingManager.warn(AbstractTransmitter.class,"Error shutting down "+_name,ex);
		}
	}
	
	/**
	 * Any Throwable from the write, including runtime errors during serialization, closes the
	 * connection; the message is lost and the sender is not told.
	 */
	protected void transmitObject(Connection con, Serializable msg)
	{
        boolean USE_WOX = false;

		try 
		{
			con.writeObject(msg);
		}
		catch(Throwable t)
		{
			LoggingManager.warn(AbstractTransmitter.class,"Error Sending message. Closing Connection.",t);
			con.close();
			
		}
	}

	private void sendRequest(Connection con, Request request)
	{
		if(LoggingManager.isLoggingEnabled(AbstractTransmitter.class, LoggingManager.DEBUG))
			LoggingManager.debug(AbstractTransmitter.class, "Sending request: "+request.toString());
        if(con != null)
		    transmitObject(con,request);
        else {
            // A null connection only prints the current stack trace to standard output, and
            // nothing is sent.
            System.out.println(Arrays.toString(Thread.currentThread().getStackTrace()));
        }
	}

	private void sendResponse(Connection cCon, Response response)
	{
		if(LoggingManager.isLoggingEnabled(AbstractTransmitter.class, LoggingManager.DEBUG))
			LoggingManager.debug(AbstractTransmitter.class, "Sending response: "+response.toString());
		transmitObject(cCon,response);
	}
	
	private void handleUnknown(Object unknown)
	{
		LoggingManager.warn(AbstractTransmitter.class,"Cannot Send Unknown message type: "+unknown.toString());
	}
	
	/**
	 * @see ThreadedQueue#dispatch(Object)
	 */
	protected void dispatch(Object obj)
	{
		DispatchObject dObj = (DispatchObject)obj;
		
		Connection cCon = dObj.getConnection();
        Object transmitObj = dObj.getObject();
        // Items with no connection are dropped after printing the stack trace, before their type
        // is even read.
        if(cCon == null) {
            System.out.println(Arrays.toString(Thread.currentThread().getStackTrace()));
            return;
        }
		int type = dObj.getObjectType();
		
		switch(type)
		{
			case DispatchObject.REQUEST: // request
				sendRequest(cCon,(Request)transmitObj);
				break;
			case DispatchObject.RESPONSE: // response
				sendResponse(cCon,(Response)transmitObj);
				break;
			default:
				handleUnknown(transmitObj);
				break;
		}	
	}

}
