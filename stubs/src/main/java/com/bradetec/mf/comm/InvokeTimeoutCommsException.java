/* Stand-in for the domain management client API (not the vendor's code): a request failed because the connection to the domain is gone. */
package com.bradetec.mf.comm;

public class InvokeTimeoutCommsException extends InvokeTimeoutException
{
    public InvokeTimeoutCommsException(String message, Throwable cause)
    {
        super(message);
        initCause(cause);
    }
}
