/*
 * Implements TestInterface on the client by sending each call to the server as a RemoteStatement
 * that names the method, its parameter types and its arguments. TransportException from
 * invokeServerMethod reaches the caller unchanged. What the server method threw comes back as
 * InvocationTargetException, which exceptionMethod unwraps and the other methods only log.
 */
package com.calsatro.transport.test.clienttoserver;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.client.ClientToServerStub;
import com.calsatro.transport.client.TransportClient;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

public class TestClientToServerStub extends ClientToServerStub implements
		TestInterface {

	public TestClientToServerStub(TransportClient client) {
		super(client);
	}

	public void voidMethod(String string) throws TransportException {
		try {
			invokeServerMethod(new RemoteStatement("voidMethod",
					new Class[] { String.class }, new Object[] { string }));
		} catch (InvocationTargetException ite) {
			// The call's InvocationTargetException is only logged, so the caller sees a normal
			// return.
			LoggingManager.severe(TestClientToServerStub.class,
					"voidMethod threw an impossible exception", ite);
		}
	}

	public String responseMethod(String string) throws TransportException {
		try {
			return (String) invokeServerMethod(new RemoteStatement(
					"responseMethod", new Class[] { String.class },
					new Object[] { string }));

		} catch (InvocationTargetException ite) {
			LoggingManager.severe(TestClientToServerStub.class,
					"responseMethod threw an impossible exception", ite);
		}
		// Reached only after an InvocationTargetException has been logged.
		return null;
	}

	public void exceptionMethod(String string) throws TransportException, Exception {
		try {
			invokeServerMethod(new RemoteStatement("exceptionMethod",
					new Class[] { String.class }, new Object[] { string }));
		} catch (InvocationTargetException ite) {
			Throwable t = ite.getCause();
			// An Exception thrown remotely is rethrown to the caller; any other Throwable is only
			// logged.
			if( t instanceof Exception )
				throw (Exception) t;
			LoggingManager.severe(TestClientToServerStub.class,
					"exceptionMethod threw an impossible exception", t);
		}
	}
}
