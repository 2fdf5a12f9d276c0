/*
 * Answers to Requests, matched by the request number held in the base class; the base class itself
 * stands for a void result. ObjectResponse and ExceptionResponse encode their payload through
 * CryptKeeper in their constructors when asked to. They decode it on each getter call with the
 * caller's master secret. An encoding failure in ObjectResponse is thrown, while ExceptionResponse
 * turns it into a LocalException that it carries instead, so an exception answer can always be
 * built.
 */
package com.calsatro.transport2.common;

import com.calsatro.transport2.common.exceptions.LocalException;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * The answer to a Request, under its request number: void, an object, or an exception.
 */
public class Response implements Serializable {
	private static final long serialVersionUID = 3377187618226290545L;

	private short _reqNum;

	public Response(short reqNum) {
		_reqNum = reqNum;
	}

	public short getRequestNumber() {
		return _reqNum;
	}

	@Override
	public String toString() {
		return "Void Response (req: " + _reqNum + ")";
	}

	/**
	 * A result, encrypted when the request was secure and gzipped when the response was to be zipped.
	 */
	public static class ObjectResponse extends Response {
		private static final long serialVersionUID = -1470283213526622010L;

		private Serializable _responseObj;
		private byte[] _responseData;
		private boolean _secure;
		private boolean _zipped;

		public ObjectResponse(short reqNum, Serializable responseObj, boolean secure, int[] masterSecret, boolean zipped) throws LocalException {
			super(reqNum);
			_secure = secure;
			_zipped = zipped;
			// Either both flags are off and the object is kept as it is, or it is encoded once
			// here; getResponseObject chooses by whether _responseData is set.
			if(_secure || _zipped) {
				try {
					_responseData = CryptKeeper.encode(responseObj, _zipped, _secure, masterSecret);
				}catch(Exception e) {
					throw new LocalException("Error encoding response object (req: " + reqNum + ")", e);
				}
			}else
				_responseObj = responseObj;
		}

		public Object getResponseObject(int[] masterSecret) throws LocalException {
			if(_responseData == null)
				return _responseObj;
			try {
				// Decodes on every call; unlike Request.getStatement, nothing decoded is kept in a
				// field.
				return CryptKeeper.decode(_responseData, _zipped, _secure, masterSecret);
			}catch(Exception e) {
				throw new LocalException("Unable to decode response object: " + toString(), e);
			}
		}

		@Override
		public String toString() {
			String obj = (_responseData != null) ? "<encoded>" : String.valueOf(_responseObj);
			return "Object Response (req: " + getRequestNumber() + "): " + obj;
		}
	}

	/**
	 * An exception: a transport failure, or the InvocationTargetException of the invoked method
	 * (encrypted when the request was secure).
	 */
	public static class ExceptionResponse extends Response {
		private static final long serialVersionUID = 5922512640542381713L;

		private Exception _exceptionObj;
		private byte[] _exceptionData;

		public ExceptionResponse(short reqNum, Exception exceptionObj) {
			super(reqNum);
			_exceptionObj = exceptionObj;
		}

		public ExceptionResponse(short reqNum, InvocationTargetException ite, boolean secure, int[] masterSecret) {
			super(reqNum);
			// Exceptions are only encrypted, never zipped; the decode in getExceptionObject uses
			// the same false and true flags, so the two calls must change together.
			if(secure) {
				try {
					_exceptionData = CryptKeeper.encode(ite, false, true, masterSecret);
				}catch(Exception e) {
					_exceptionObj = new LocalException("Error encoding exception response (req: " + reqNum + ")", e);
				}
			}else
				_exceptionObj = ite;
		}

		public Exception getExceptionObject(int[] masterSecret) {
			if(_exceptionData == null)
				return _exceptionObj;
			try {
				return (Exception)CryptKeeper.decode(_exceptionData, false, true, masterSecret);
			}catch(Exception e) {
				// A decoding failure is returned rather than thrown, so the caller still receives
				// an exception for the request.
				return new LocalException("Unable to decode exception response: req " + getRequestNumber(), e);
			}
		}

		@Override
		public String toString() {
			String ex;
			if(_exceptionData != null)
				ex = "<encoded>";
			else {
				// Shows the invoked method's own exception rather than its
				// InvocationTargetException wrapper, when a cause is present.
				Throwable cause = (_exceptionObj instanceof InvocationTargetException && _exceptionObj.getCause() != null) ? _exceptionObj.getCause() : _exceptionObj;
				ex = cause.getClass().getName() + ": " + cause.getMessage();
			}
			return "Exception Response (req: " + getRequestNumber() + "): " + ex;
		}
	}
}
