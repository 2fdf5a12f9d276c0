/*
 * Sends outgoing requests and responses from a ThreadedQueue. handleDispatch picks the send path
 * for a DispatchObject's type, and transmitObject writes each message to its Connection and closes
 * the connection when a write fails. Notification after dispatching is switched on here;
 * AbstractDispatcher.transmit blocks on a notifier for a queued object when asked to wait.
 */
package com.calsatro.transport2.common;

import com.calsatro.common.threading.threadedqueue.ThreadedQueue;
import com.calsatro.transport2.common.exceptions.TransportException;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTransmitter extends ThreadedQueue {

	/** Logger for this class */
	private static final Log logger = LogFactory.getLog(AbstractTransmitter.class);

	private String _name;
	
	protected AbstractTransmitter(String name, int maxPoolSize, int persistentPoolSize) {
		super(name, maxPoolSize, persistentPoolSize);
		_name = name;
		setWaitTime(Long.MAX_VALUE);
		setTimeOut(6);
		setNotifiesAfterDispatching(true);
	}
	
	@Override
	protected void handleThreadException(Throwable t) {
		logger.error("Uncaught Throwable in "+_name, t);
	}
	
	public final void shutdown() {
		try { 
			super.terminate(); 
			logger.info(_name+" shutdown.");
		} catch(Exception ex) {
			logger.warn("Error shutting down "+_name, ex); 
		}
	}
	
	/**
	 * Any failure, including a null connection, is logged rather than thrown; only a non-null
	 * connection is closed, so a write error ends that connection.
	 */
	protected void transmitObject(Connection con, Serializable msg){
		try {
			if(con == null)
				throw new TransportException("Cannot transmit object. Connection is null.");
			con.writeObject(msg);
		}catch(Throwable t) {
			logger.warn("Error Sending message. Closing Connection.", t);
			if(con != null)
				con.close();
		}
	}
	
	private void sendRequest(Connection con, Request request) {
		if(logger.isDebugEnabled())
			logger.debug("Sending request: "+String.valueOf(request));
		
		transmitObject(con, request);
	}
	
	private void sendResponse(Connection cCon, Response response) {
		if(logger.isDebugEnabled())
			logger.debug("Sending response: "+String.valueOf(response));
		
		transmitObject(cCon, response);
	}
	
	private void handleUnknown(Object unknown) {
		logger.error("Cannot Send Unknown message type: "+String.valueOf(unknown));
	}
	
	/**
	 * Only the type and the object to send decide the action; unknown types are logged and nothing
	 * is written.
	 */
	protected final void handleDispatch(int type, DispatchObject dObj, Connection cCon, Object transmitObj) {
		switch(type) {
			case DispatchObject.REQUEST: {
				sendRequest(cCon, (Request)transmitObj);
				break;
			}
			case DispatchObject.RESPONSE: {
				sendResponse(cCon, (Response)transmitObj);
				break;
			}
			default: {
				handleUnknown(transmitObj);
			}
		}
	}
	
}
