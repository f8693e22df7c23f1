/* Stand-in for the domain management client API (not the vendor's code): a request got no reply within its timeout. */
package com.bradetec.mf.comm;

public class InvokeTimeoutException extends Exception
{
    public InvokeTimeoutException(String message)
    {
        super(message);
    }
}
