/*
 * Server stubs implement this so a ServerInvoker can be assigned to them.
 */
package com.calsatro.transport2.client;

public interface BaseServerStub {
	void setInvoker(ServerInvoker invoker);
}
