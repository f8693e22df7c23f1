/* Stand-in for the domain management client API (not the vendor's code): an attribute is missing, unknown or
 * has a wrong value; the error key names the rule that failed. */
package com.bradetec.mx.config;

public class ConfigAttributeException extends ConfigServiceException
{
    private String m_errorKey;

    public ConfigAttributeException(String errorKey, String message)
    {
        super(message);
        m_errorKey = errorKey;
    }

    public String getErrorKey()
    {
        return m_errorKey;
    }

    public void setErrorKey(String errorKey)
    {
        m_errorKey = errorKey;
    }
}
