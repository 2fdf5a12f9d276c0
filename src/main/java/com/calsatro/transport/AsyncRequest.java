/*
 * Groups an activity monitor, an invocation bridge, a request and a response into a SafeRunnable
 * task, with the timeout field starting at the default remote invocation timeout of
 * CommonProperties.
 */
package com.calsatro.transport;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.transport.activity.ActivityMonitor;

class AsyncRequest extends SafeRunnable
{
    ActivityMonitor activityMonitor;
    RemoteInvocationBridge bridge;
    long timeOut = CommonProperties.DEFAULT_REMOTE_INVOCATION_TIMEOUT;
    Request request;
    Response response;

    AsyncRequest(ActivityMonitor activityMonitor, RemoteInvocationBridge bridge, Request request, Response response)
    {
        super(AsyncRequest.class.getName());
        this.activityMonitor = activityMonitor;
        this.bridge = bridge;
        this.request = request;
        this.response = response;
    }

    protected void safeRun()
    {
    }
}
