/*
 * Carries one call to the remote side: its request number, whether the caller waits, whether the
 * statement is zipped and whether the response should be. The constructor either zips the
 * RemoteStatement into ChecksummedData or keeps it plain and serializes it once. In the plain case
 * a statement that cannot be serialized fails as a LocalException before anything is sent.
 * getStatement reverses whichever form was chosen.
 */
package com.calsatro.transport;

import com.calsatro.transport.exceptions.LocalException;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.util.ChecksummedData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Request implements Serializable
{
	private static final long serialVersionUID = -4450662060972865129L;

	private short _reqNum;
	private boolean _synchronous;
	private boolean _requestZipped;
	private boolean _responseZipped;
	
	private Serializable _remoteMethod;
	/**
	 * Transient fields are left out of the serialized form, so they are set only on the side that
	 * built the request.
	 */
	private transient String _remoteMethodName;
	private transient byte[] _remoteMethodData;
	
	
	public Request() {}
	
	public Request(short i_reqNum, RemoteStatement i_remoteMethod, boolean i_synchronous, boolean i_requestZipped, boolean i_responseZipped) throws LocalException
	{
		_reqNum = i_reqNum;
		_synchronous = i_synchronous;
		_requestZipped = i_requestZipped;
		_responseZipped = i_responseZipped;
		
		// Taken before zipping so that toString, and the error message below, can still name the
		// method once the statement is zipped.
		_remoteMethodName = i_remoteMethod.getMethodName();
		
		if(_requestZipped)
		{
			try {
				_remoteMethod = ObjectLibrary.generateZippedObject(i_remoteMethod);
				_remoteMethodData = ((ChecksummedData)_remoteMethod).getData();
			} catch (Exception e) {
				throw new LocalException("Error zipping request's statement: " + toString(), e);
			}
		}
		else
		{
			_remoteMethod = i_remoteMethod;
			
			try(ByteArrayOutputStream bos = new ByteArrayOutputStream();)
			{
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(_remoteMethod);
				out.flush();
				_remoteMethodData = bos.toByteArray();
			}
			catch(Exception e)
			{
				throw new LocalException("Error serializing request's statement: " + toString(), e);
			}
		}
	}

	public short getRequestNumber()
	{
		return _reqNum;
	}
	
	public boolean isSynchronous()
	{
		return _synchronous;
	}
	
	public boolean isResponseZipped()
	{
		return _responseZipped;
	}
	
	public RemoteStatement getStatement() throws Exception 
	{
		// Must match the form the constructor chose; the zipped form is decoded and cast back.
		if(_requestZipped)
		{
			return (RemoteStatement)ObjectLibrary.decodeZippedObject((ChecksummedData)_remoteMethod);
		}
		else
		{
			return (RemoteStatement)_remoteMethod;
		}
	}
	
	public String toString()
	{
		// A zipped request shows only the method name, as in Request :find [sync]; otherwise it
		// shows the full signature, as in Request :find(String) [async].
		String remoteMethodStr = _requestZipped ? _remoteMethodName : _remoteMethod.toString();
		return "Request :" + remoteMethodStr + (_synchronous ? " [sync]" : " [async]");
	}
}
