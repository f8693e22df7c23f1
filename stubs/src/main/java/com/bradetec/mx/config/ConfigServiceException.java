/* Stand-in for the domain management client API (not the vendor's code): a config service operation failed;
 * the linked exception, if any, is the cause reported by the directory. */
package com.bradetec.mx.config;

public class ConfigServiceException extends Exception
{
    private final Exception m_linked;

    public ConfigServiceException(String message)
    {
        this(message, null);
    }

    public ConfigServiceException(String message, Exception linked)
    {
        super(message, linked);
        m_linked = linked;
    }

    public Exception getLinkedException()
    {
        return m_linked;
    }
}
