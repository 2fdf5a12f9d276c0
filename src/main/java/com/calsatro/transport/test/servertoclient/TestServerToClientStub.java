/*
 * Server-side TestInterface that forwards each call to a connected client. Each method builds a
 * RemoteStatement from the method name, parameter types and arguments, and hands it to
 * invokeClientMethod of the ServerToClientStub base. Transport failures surface as
 * TransportException. An exception thrown by the client's method arrives as an
 * InvocationTargetException, which only exceptionMethod rethrows; the other methods log it.
 */
package com.calsatro.transport.test.servertoclient;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.ServerToClientStub;
import com.calsatro.transport.server.TransportServer;

import java.lang.reflect.InvocationTargetException;

public class TestServerToClientStub extends ServerToClientStub implements
		TestInterface {

	public TestServerToClientStub(TransportServer server,
			ConnectionToClient.ClientKey clientKey) {
		super(server, clientKey);
	}

	public void voidMethod(String string) throws TransportException {
		try {
			// The name and the String parameter type select which client method runs, so they must
			// match the TestInterface signature.
			invokeClientMethod(new RemoteStatement("voidMethod",
					new Class[] { String.class }, new Object[] { string }));
		} catch (InvocationTargetException ite) {
			LoggingManager.severe(TestServerToClientStub.class,
					"voidMethod threw an impossible exception", ite);
		}
	}

	public String responseMethod(String string) throws TransportException {
		try {
			return (String) invokeClientMethod(new RemoteStatement(
					"responseMethod", new Class[] { String.class },
					new Object[] { string }));

		} catch (InvocationTargetException ite) {
			LoggingManager.severe(TestServerToClientStub.class,
					"responseMethod threw an impossible exception", ite);
		}
		// Reached only after the client's method threw, so callers then get null.
		return null;
	}

	public void exceptionMethod(String string) throws TransportException, Exception {
		try {
			invokeClientMethod(new RemoteStatement("exceptionMethod",
					new Class[] { String.class }, new Object[] { string }));
		} catch (InvocationTargetException ite) {
			// Unwraps the client-side failure: an Exception is rethrown to the caller, while an
			// Error is only logged and the call returns normally.
			Throwable t = ite.getCause();
			if( t instanceof Exception )
				throw (Exception) t;
			LoggingManager.severe(TestServerToClientStub.class,
					"exceptionMethod threw an impossible exception", t);
		}
	}
}
