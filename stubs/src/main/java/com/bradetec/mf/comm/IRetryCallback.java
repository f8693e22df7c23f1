/* Stand-in for the domain management client API (not the vendor's code): asked how to go on after a request failed. */
package com.bradetec.mf.comm;

public interface IRetryCallback
{
    /**
     * The console shows the first two arguments as the failed request's target and the connection URL.
     * @return one of retryValuesAllowed: 0 give up, 1 retry, 2 fail over (reconnect) and retry
     */
    short onRequestFailure(String target, String url, Exception reason, short[] retryValuesAllowed);
}
