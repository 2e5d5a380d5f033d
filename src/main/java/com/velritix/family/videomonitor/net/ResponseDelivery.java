/*
 * Contract for passing a request's network response on to its consumer.
 */
package com.velritix.family.videomonitor.net;

import com.nordatra.basic.Request;

public interface ResponseDelivery {
    public void postResponse(Request<?> request, NetworkResponse response);
}
