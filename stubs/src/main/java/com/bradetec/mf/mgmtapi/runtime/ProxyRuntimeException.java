/* Stand-in for the domain management client API (not the vendor's code): a call through a management proxy failed;
 * the target exception is what the call threw. */
package com.bradetec.mf.mgmtapi.runtime;

public class ProxyRuntimeException extends RuntimeException
{
    public ProxyRuntimeException(String message, Throwable target)
    {
        super(message, target);
    }

    public Throwable getTargetException()
    {
        return getCause();
    }
}
