/*
 * Holds the meeting point for one request number: a caller blocks in waitForResponse until another
 * thread delivers the Response through responseReceived, and both methods synchronize on this
 * object.
 */
package com.calsatro.transport;

import com.evrenix.util.LoggingManager;

public class RemoteInvocationBridge 
{
	private short _reqNum;
	private Response _response;
	private boolean _received;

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
		boolean interrupted = false;
		try
		{
			long deadline = System.currentTimeMillis() + i_responseTimeoutIntervalMilli;
			long remaining = i_responseTimeoutIntervalMilli;
			// Looping on the flag handles early wakeups; with a 5000 ms timeout, a wakeup after
			// 2000 ms recomputes remaining as 3000 and waits again.
			while(!_received)
			{
				try
				{
					wait(remaining);
				}
				catch(InterruptedException ie)
				{
					interrupted = true;
				}
				// With a timeout of zero the deadline is never checked, and wait(0) blocks until
				// notified.
				if(i_responseTimeoutIntervalMilli > 0)
				{
					remaining = deadline - System.currentTimeMillis();
					if(remaining <= 0)
					{
						break;
					}
				}
			}
		}
		catch(Exception e)
		{}
		if(interrupted)
		{
			// Restores the interrupt status caught above so the caller can still see it.
			Thread.currentThread().interrupt();
		}
		return _response;
	}
	
	public synchronized void responseReceived(Object i_response)
	{
		// A non-Response argument still releases the waiter, which then gets null.
		if(i_response instanceof Response)
		{
			_response = (Response)i_response;
		}
		_received = true;
		notifyAll();
	}
}
