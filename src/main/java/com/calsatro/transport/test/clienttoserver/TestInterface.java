/*
 * Methods for the client-to-server transport test, each taking a string and declaring
 * TransportException.
 */
package com.calsatro.transport.test.clienttoserver;

import com.calsatro.transport.exceptions.TransportException;

public interface TestInterface {
	void voidMethod(String string) throws TransportException;
	String responseMethod(String string) throws TransportException;
	void exceptionMethod(String string) throws TransportException, Exception;
}
