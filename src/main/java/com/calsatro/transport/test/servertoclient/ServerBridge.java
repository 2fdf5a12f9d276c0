/*
 * Local TestInterface implementation: the void call does nothing, the response call prefixes and
 * returns its input, and the exception call always throws.
 */
package com.calsatro.transport.test.servertoclient;

public class ServerBridge implements TestInterface {

	public void voidMethod(String string) {
		// Nop
	}

	public String responseMethod(String string) {
		return "Client Response to input: " + string;
	}

	public void exceptionMethod(String string) throws Exception {
		throw new Exception("Client Exception test method on input: "+ string);
	}
}
