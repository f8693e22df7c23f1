/* Stand-in for the domain management client API (not the vendor's code): a directory service operation failed. */
package com.bradetec.mf.common.dirconfig;

public class DirectoryServiceException extends Exception
{
    public DirectoryServiceException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
