/*
 * Defines what comes back for a request, tagged with the request number that matches it to its
 * waiter. The base class stands for a call with no value. ObjectResponse carries a returned value,
 * either plain or zipped into ChecksummedData, and ExceptionResponse carries the exception the
 * call raised. The value-carrying subclasses serialize their payload once in the constructor, so a
 * payload that cannot be serialized fails there with an unchecked RuntimeException rather than
 * later when sent.
 */
package com.calsatro.transport;

import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.util.ChecksummedData;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Response implements Serializable
{
	private static final long serialVersionUID = -8408803888092982613L;
	
	private short _reqNum;
	

	@SuppressWarnings("unused")
	public Response() 
	{
		
	}
	

	public Response(short i_reqNum)
	{
		_reqNum = i_reqNum;
	}

	public short getRequestNumber()
	{
		return _reqNum;
	}
	
	public String toString()
	{
		// Used for void calls, which invokeMethod turns into a null result.
		return "Void Response (req: " + _reqNum + ")";
	}
	
	
	public static class ObjectResponse extends Response
	{
		
		private static final long serialVersionUID = 8303643189726094711L;

		/**
		 * Holds either the value itself or its ChecksummedData wrapper, depending on _zipped;
		 * getResponseObject relies on this pairing.
		 */
		private Serializable _responseObj;
		private transient byte[] _responseObjData;
		private boolean _zipped;
		

		@SuppressWarnings("unused")
		public ObjectResponse() 
		{
			
		}
		
		public ObjectResponse(short i_reqNum, Serializable i_responseObj, boolean zip) 
		{
			super(i_reqNum);
			_zipped = zip; 
			// Zipping failures, like serialization failures below, surface as unchecked
			// RuntimeException because the constructor declares no checked exceptions.
			if(_zipped) {
				try {
					_responseObj = ObjectLibrary.generateZippedObject(i_responseObj);
					_responseObjData = ((ChecksummedData)_responseObj).getData();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			} else {
				_responseObj = i_responseObj;
				
				try(ByteArrayOutputStream bos = new ByteArrayOutputStream();)
				{
					ObjectOutputStream out = new ObjectOutputStream(bos);
					out.writeObject(_responseObj);
					out.flush();
					_responseObjData = bos.toByteArray();
				}
				catch(Exception e)
				{
					throw new RuntimeException("Error serializing request's statement: " + toString(), e);
				}
			}
		}
		
		public ObjectResponse(short i_reqNum, Serializable i_responseObj)
		{	// response object is not zipped by default
			this(i_reqNum, i_responseObj, false);  
		}

		/**
		 * Decoding a zipped value can throw, which invokeMethod reports as a LocalException.
		 */
		public Serializable getResponseObject() throws Exception 
		{
			return _zipped ? ObjectLibrary.decodeZippedObject((ChecksummedData)_responseObj) : _responseObj;
		}
		
		public String toString()
		{
			// A zipped value is not decoded just to print it.
			String responseObjStr = _zipped ? "Response Object zipped" : String.valueOf(_responseObj);
			return "Object Response (req: " + getRequestNumber() + "): " + responseObjStr;
		}
	}
	
	public static class ExceptionResponse extends Response
	{
		

		private static final long serialVersionUID = 1822535709370546645L;

		private Exception _exceptionObj;
		/**
		 * Transient, so these bytes stay on the side that built the response and only the
		 * exception object itself is serialized.
		 */
		private transient byte[] _exceptionObjData;

	
		@SuppressWarnings("unused")
		public ExceptionResponse() 
		{
			
		}
		

		public ExceptionResponse(short i_reqNum, Exception i_exceptionObj)
		{
			super(i_reqNum);
			_exceptionObj = i_exceptionObj;
			
			try(ByteArrayOutputStream bos = new ByteArrayOutputStream();)
			{
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(i_exceptionObj);
				out.flush();
				_exceptionObjData = bos.toByteArray();
			}
			catch(Exception e)
			{
				throw new RuntimeException("Error serializing request's statement: " + toString(), e);
			}
		}

		public Exception getExceptionObject()
		{
			return _exceptionObj;
		}
		
		public String toString()
		{
			Throwable cause;
			// A TransportException is shown as itself; other exceptions show their cause if they
			// have one, so an InvocationTargetException wrapping IllegalStateException("bad")
			// prints java.lang.IllegalStateException: bad.
			if(_exceptionObj instanceof TransportException)
				cause = (TransportException)_exceptionObj;
			else
				cause = _exceptionObj.getCause() == null ? _exceptionObj : _exceptionObj.getCause();
			
			String exceptionStr = cause.getClass().getName() + ": " + cause.getMessage();
			return "Exception Response (req: " + getRequestNumber() + "): " + exceptionStr;
		}
	}
}
