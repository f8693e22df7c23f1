package com.bradetec.ma.gui.util;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

/**
 * Validates text-field input as a name of the configured type and passes valid strings through
 * unchanged.
 */
public class ValidNameFromTextFieldConverter
implements ViewValueConverter
{
    private int m_type;

    /**
     * With no argument, m_type stays 0, which validates as CLIENTID_TYPE.
     */
    public ValidNameFromTextFieldConverter ()
    {
    }
    public ValidNameFromTextFieldConverter (int type)
    {
        this.m_type = type;
    }

    public Object viewValueToModel(Object pvalue)
    throws ViewValueConversionException
    {
        // Null and empty input both become "", skipping validation, so an empty name is always
        // accepted.
        if (pvalue == null || pvalue.equals("")) {
            return "";
        } else if (pvalue instanceof String) {
            try
            {
                ValidName.validate((String)pvalue, m_type);
                return pvalue;
            }
            catch(Exception e)
            {
                // Only the message is kept so the view layer can display the validation failure.
                throw new ViewValueConversionException(e.getMessage());
            }
        } 
        throw new ViewValueConversionException("expected a string");
    }

    public Object modelValueToView(Object pvalue)
    throws ViewValueConversionException
    {
        return pvalue;
    }

    public String[] getViewStringValues()
    {
        return null;
    }

    public boolean isViewValueToModelSupported()
    {
        return true;
    }

    public Class getModelClass()
    {
        // The class is loaded lazily and cached in a shared static. An unsynchronized race can
        // only store the same Class twice.
        return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
    }

    public Class getViewClass()
    {
        return stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass;
    }

    static Class stringClass;
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            // Rethrown as an Error, so callers of getModelClass need no checked handling.
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }
}
