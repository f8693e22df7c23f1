/*
 * Connects ValidName to a text field: entered text is validated against the type code given at
 * construction and passed through unchanged, and model values return to the view as they are.
 */
package com.bradetec.ma.gui.util;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

public class ValidNameFromTextFieldConverter
implements ViewValueConverter
{
    /**
     * Stays 0, which is ValidName.CLIENTID_TYPE, when the no-argument constructor is used.
     */
    private int m_type;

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
        // Null and empty input skip validation and both become an empty string.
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
                // Carries ValidName's message, naming the rejected character or name, to the view.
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
        return String.class;
    }

    public Class getViewClass()
    {
        return String.class;
    }
}
