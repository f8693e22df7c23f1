/* Stand-in for the domain management client API (not the vendor's code): checked framework exception with a linked exception. */
package com.bradetec.mf.common;

public class MFException extends Exception
{
    private Throwable m_linked;

    public MFException(String message, Throwable linked)
    {
        super(message);
        m_linked = linked;
    }

    public Throwable getLinkedException()
    {
        return m_linked;
    }
}
