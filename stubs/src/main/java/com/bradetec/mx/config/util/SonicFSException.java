/* Stand-in for the domain management client API (not the vendor's code): a domain file system operation
 * failed. */
package com.bradetec.mx.config.util;

public class SonicFSException extends Exception
{
    public SonicFSException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
