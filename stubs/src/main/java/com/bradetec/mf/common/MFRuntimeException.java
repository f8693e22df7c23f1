/* Stand-in for the domain management client API (not the vendor's code): unchecked framework exception with a linked exception. */
package com.bradetec.mf.common;

public class MFRuntimeException extends RuntimeException
{
    private Throwable m_linked;

    public MFRuntimeException(String message, Throwable linked)
    {
        super(message);
        m_linked = linked;
    }

    public Throwable getLinkedException()
    {
        return m_linked;
    }
}
