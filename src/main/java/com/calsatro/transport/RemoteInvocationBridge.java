package com.calsatro.transport;

import com.evrenix.util.LoggingManager;

public class RemoteInvocationBridge 
{
	private short _reqNum;
	private Response _response;

	public RemoteInvocationBridge(short i_reqNum)
	{
		_reqNum = i_reqNum;
		_response = null;
	}

	public short getReqNum()
	{
		return _reqNum;
	}
	
	public Response getResponse()
	{
		return _response;
	}
	
	public synchronized Response waitForResponse(long i_responseTimeoutIntervalMilli)
	{
		LoggingManager.info(getClass(), "Waiting for response with timeout " + i_responseTimeoutIntervalMilli);
		try
		{
			wait(i_responseTimeoutIntervalMilli);
		}
		catch(Exception e)
		{}
		return _response;
	}
	
	public synchronized void responseReceived(Object i_response)
	{
		if(i_response instanceof Response)
		{
			_response = (Response)i_response;
		}
		notifyAll();
	}
}
