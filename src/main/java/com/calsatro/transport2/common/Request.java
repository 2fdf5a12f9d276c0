/*
 * Wraps a RemoteStatement with a request number and flags for sync, encryption, and request and
 * response zipping. When either encoding is asked for, the constructor encodes the statement at
 * once and keeps only the bytes. getStatement then decodes them lazily with the same master
 * secret. The method name is kept transient so toString can name the call on the sending side
 * without decoding.
 */
package com.calsatro.transport2.common;

import com.calsatro.transport2.common.exceptions.LocalException;

import java.io.Serializable;

/**
 * A RemoteStatement sent to the other side under a request number. A secure request carries the
 * statement encrypted with the session's master secret, a zipped one gzipped.
 */
public class Request implements Serializable {
	private static final long serialVersionUID = -6370224471851004582L;

	private short _reqNum;
	private boolean _synchronous;
	private boolean _secure;
	private boolean _requestZipped;
	private boolean _responseZipped;

	private RemoteStatement _statement;
	private byte[] _statementData;
	private transient String _methodName;

	public Request(short reqNum, RemoteStatement statement, boolean synchronous, boolean secure, int[] masterSecret,
			boolean requestZipped, boolean responseZipped) throws LocalException {
		_reqNum = reqNum;
		_synchronous = synchronous;
		_secure = secure;
		_requestZipped = requestZipped;
		_responseZipped = responseZipped;
		_methodName = statement.getMethodName();

		// Only one of _statement and _statementData is set here, and getStatement tells them apart
		// by whether _statement is null.
		if(_secure || _requestZipped) {
			try {
				_statementData = CryptKeeper.encode(statement, _requestZipped, _secure, masterSecret);
			}catch(Exception e) {
				throw new LocalException("Error encoding request's statement: " + toString(), e);
			}
		}else
			_statement = statement;
	}

	public short getRequestNumber() {
		return _reqNum;
	}

	public boolean isSynchronous() {
		return _synchronous;
	}

	public boolean isSecure() {
		return _secure;
	}

	public boolean isResponseZipped() {
		return _responseZipped;
	}

	public RemoteStatement getStatement(int[] masterSecret) throws Exception {
		if(_statement == null)
			_statement = (RemoteStatement)CryptKeeper.decode(_statementData, _requestZipped, _secure, masterSecret);
		return _statement;
	}

	@Override
	public String toString() {
		// After deserialization the transient name is null, so on the receiving side an encoded
		// request shows as <secure> or <zipped>.
		String stmt = (_methodName != null) ? _methodName : (_statement != null) ? _statement.toString() : (_secure ? "<secure>" : "<zipped>");
		return "Request #" + _reqNum + ": " + stmt + (_synchronous ? " [sync]" : " [async]");
	}
}
