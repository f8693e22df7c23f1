/*
 * Converts between config beans and display strings of the form "name ( folder )", where name is
 * the last segment of the bean's path and folder is the rest. Parsing a display string rebuilds
 * the path, optionally adds a fixed suffix segment, and loads the element from the config server.
 * A shared unidentifiable sentinel bean passes through both directions by its string form. The two
 * static conversion helpers are also used by QueryConverter.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

public class ReferenceToStringConverter implements ViewValueConverter
{
	private IConfigServer m_server;
    /**
     * Segment appended after parsing; may be changed later through setSuffix.
     */
    private String m_suffix = null;

	public ReferenceToStringConverter(IConfigServer cs)
	{
		m_server = cs;
	}

	public ReferenceToStringConverter(IConfigServer cs, String suffix)
	{
		this(cs);

		m_suffix = suffix;
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#viewValueToModel(java.lang.Object)
	 */
	public Object viewValueToModel(Object arg0) throws ViewValueConversionException
	{
		IConfigElement obj = null;
		String id = null;
        // Checked before the String test: a view value equal to the sentinel's text returns the
        // sentinel itself rather than a loaded element.
        if ((IdentityOnlyConfigBean.getUnIndentifiable() != null) && IdentityOnlyConfigBean.getUnIndentifiable().toString().equals(arg0))
        {
            return IdentityOnlyConfigBean.getUnIndentifiable();
        }
        
        
		
		if (arg0 instanceof String)
		{
			try
			{
				String objString = (String)arg0;

				// An empty string yields null without contacting the server.
				if (objString.length() > 0)
				{
				    if (this.m_suffix == null)
				    {
						id = ReferenceToStringConverter.convertFromView(objString);
					} 
					else
					{
						id = ReferenceToStringConverter.convertFromView(objString, this.m_suffix);
					}

					obj = m_server.loadConfigElement(id);
				}

				return obj;
			}
			catch (ConfigServiceException e0)
			{
				throw new ViewValueConversionException("Could not load " + id + " (" + e0.getMessage() + ")");
			}
			catch (NumberFormatException e1)
			{
				throw new ViewValueConversionException(
					"Not a com.bradetec.mx.config.impl.Reference string");
			}
			catch (IndexOutOfBoundsException e2)
			{
				throw new ViewValueConversionException(
					"Not a com.bradetec.mx.config.impl.Reference string");
			}
		}

		throw new ViewValueConversionException("Expected a string");
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#modelValueToView(java.lang.Object)
	 */
	public Object modelValueToView(Object arg0)
		throws ViewValueConversionException
	{
        // Identity comparison, so only the sentinel instance itself, not an equal copy, takes this
        // path.
        if (arg0 == IdentityOnlyConfigBean.getUnIndentifiable())
        {
            return arg0.toString();
        }

		if (arg0 instanceof IConfigBean)
		{
            String name = ((IConfigBean)arg0).getName();
            
            // drop the last path segment for descriptor names
            if ( name.endsWith("_Default") ||
                 name.endsWith("_MFDomainDescriptor") ||
                 name.endsWith("_MQPolicyDescriptor"))
            {
                // Descriptor names lose their final segment, which a suffix-configured converter
                // adds back when parsing.
                name = name.substring(0, name.lastIndexOf('/'));
            } 

            return convertToView(name);
		}

		throw new ViewValueConversionException(
			"Value not a com.bradetec.mx.config.IConfigBean");
	}

        public void setSuffix(String suffix)
        {
            m_suffix = suffix;
        }
        
	/**
	 * Formats a path as "name ( folder )".
	 */
	public static String convertToView(String string)
	{
		// split the string
		int slashIndex = string.lastIndexOf('/');
		// Worked example: "/a/b" has its last slash at 2, giving name "b" and prefix "/a/".
		String suffixString = string.substring(slashIndex + 1);
		String prefixString = string.substring(0, slashIndex + 1);
		
		// The trailing slash is dropped except when the prefix is the root "/" alone, so "/b"
		// shows as "b ( / )"; a path without any slash gives an empty folder.
		if (prefixString.length() > 1 && prefixString.endsWith("/"))
		{
			prefixString = prefixString.substring(0, prefixString.length() - 1);			
		}		

		return suffixString + " ( " + prefixString + " )";
	}

	public static String convertFromView(String string)
	{
		int fromParenIndex = string.lastIndexOf('(');
		// Assumes the text ends with ")" and drops that last character; "b ( /a )" yields prefix
		// "/a" and name "b".
		String prefixString = string.substring(fromParenIndex + 1, string.length() - 1).trim();
		String suffixString = string.substring(0, fromParenIndex).trim();
		
		StringBuffer buf = new StringBuffer(prefixString); 
		// A root prefix "/" already ends with a slash and an empty one needs none, so "b ( / )"
		// becomes "/b".
		if (prefixString.length() > 1)
		{
			buf.append('/');			
		}

		buf.append(suffixString);

		return buf.toString();
	}
    
    public static String convertFromView(String string, String suffix)
    {
        int fromParenIndex = string.lastIndexOf('(');
        String prefixString = string.substring(fromParenIndex + 1, string.length() - 1).trim();
        String suffixString = string.substring(0, fromParenIndex).trim();
        
        StringBuffer buf = new StringBuffer(prefixString); 
        if (prefixString.length() > 1)
        {
            buf.append('/');           
        }

        buf.append(suffixString);
        // With suffix "x_Default", "b ( /a )" becomes "/a/b/x_Default".
        buf.append('/');
        buf.append(suffix);

        return buf.toString();
    }    

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#getViewStringValues()
	 */
	public String[] getViewStringValues()
	{
		// No fixed list of view choices is offered.
		return null;
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#isViewValueToModelSupported()
	 */
	public boolean isViewValueToModelSupported()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#getModelClass()
	 */
	public Class getModelClass()
	{
        return IConfigBean.class;
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#getViewClass()
	 */
	public Class getViewClass()
	{
		return String.class;
	}
}
