/*
 * Gives server stubs a single entry point for remote calls: each overload passes the statement and
 * its options straight to the TransportClient and returns whatever it returns. Each call is timed
 * and, when trace logging is on, the statement and the elapsed milliseconds are logged.
 */
package com.calsatro.transport.client;

import com.evrenix.util.LoggingManager;
import com.calsatro.transport.RemoteStatement;
import com.calsatro.transport.exceptions.TransportException;

import java.lang.reflect.InvocationTargetException;

import org.apache.logging.log4j.Logger;

public class ClientToServerStub {
    private final static Logger lg = LoggingManager.getLogger(ClientToServerStub.class);

    private final TransportClient _client;

    public ClientToServerStub(TransportClient client) {
        this._client = client;
    }

    /**
     * Timing is logged in finally, so calls that throw are traced too; the isTraceEnabled check
     * skips building the message otherwise. For example, a call that takes 45 ms logs the
     * statement followed by "in 45ms".
     */
    protected final Object invokeServerMethod(RemoteStatement statement) throws TransportException, InvocationTargetException {
        long time = System.currentTimeMillis();
        try {
            return this._client.invokeServerMethod(statement);
        } finally {
            if (lg.isTraceEnabled()) {
                lg.trace("invokeServerMethod: " + statement + " in " + (System.currentTimeMillis() - time) + "ms");
            }
        }
    }

    /**
     * Same as above with an explicit timeout, passed through unchanged.
     */
    protected final Object invokeServerMethod(RemoteStatement statement, long timeOut) throws TransportException, InvocationTargetException {
        long time = System.currentTimeMillis();
        try {
            return this._client.invokeServerMethod(statement, timeOut);
        } finally {
            if (lg.isTraceEnabled()) {
                lg.trace("invokeServerMethod: " + statement + " in " + (System.currentTimeMillis() - time) + "ms");
            }
        }
    }

    /**
     * zipRequest and zipResponse are passed through unchanged; their handling is left to the
     * TransportClient.
     */
    protected final Object invokeServerMethod(RemoteStatement statement, long timeOut, boolean zipRequest, boolean zipResponse) throws TransportException, InvocationTargetException {
        long time = System.currentTimeMillis();
        try {
            return this._client.invokeServerMethod(statement, timeOut, zipRequest, zipResponse);
        } finally {
            if (lg.isTraceEnabled()) {
                lg.trace("invokeServerMethod: " + statement + " in " + (System.currentTimeMillis() - time) + "ms");
            }
        }
    }
}
