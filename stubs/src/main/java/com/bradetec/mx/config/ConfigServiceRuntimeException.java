/* Stand-in for the domain management client API (not the vendor's code): a config service failure met where no
 * checked exception can be thrown, such as while resolving a reference. */
package com.bradetec.mx.config;

public class ConfigServiceRuntimeException extends RuntimeException
{
    public ConfigServiceRuntimeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
