/*
 * Carries one method call across the transport as a serializable name and argument array. Its
 * toString shows only the argument types, never their values, so it can go into a log.
 */
package com.calsatro.transport2.common;

import java.io.Serializable;

/**
 * A method call to run on the other side: the method is looked up by name among the bridged
 * interfaces and invoked with the given parameters (null for none).
 */
public class RemoteStatement implements Serializable {
	private static final long serialVersionUID = 2466418805906359123L;

	private String _methodName;
	private Object[] _params;

	public RemoteStatement(String methodName, Object[] params) {
		_methodName = methodName;
		_params = params;
	}

	public String getMethodName() {
		return _methodName;
	}

	public Object[] getParams() {
		return _params;
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(_methodName).append('(');
		int num = (_params == null) ? 0 : _params.length;
		for(int i = 0; i < num; i++) {
			if(i > 0)
				buf.append(", ");
			// A null argument has no class, so it prints as null; e.g. foo with params {"a", null}
			// prints foo(String, null).
			buf.append(_params[i] == null ? "null" : _params[i].getClass().getSimpleName());
		}
		return buf.append(')').toString();
	}
}
