/* Stand-in for the domain management client API (not the vendor's code): a proxy call failed; carries the exception the target threw. */
package com.bradetec.mf.common;

public class MFProxyException extends MFRuntimeException
{
    public MFProxyException(String message, Throwable actual)
    {
        super(message, actual);
    }

    public Throwable getActualException()
    {
        return getLinkedException();
    }
}
