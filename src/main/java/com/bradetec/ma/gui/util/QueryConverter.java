/*
 * Converts between config beans and the "name ( folder )" strings shown in a chooser, and supplies
 * that chooser's choices by querying the config server for every element of one type. The "<None>"
 * entry stands for a null model value in both directions. Display strings are built and parsed by
 * the static helpers of ReferenceToStringConverter, and an optional suffix restores the path
 * segment that descriptor names lose when shown.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.mf.common.config.query.FromElementType;
import com.bradetec.mf.common.config.query.Query;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

public class QueryConverter implements ViewValueConverter
{
	private IConfigServer m_server;
	/**
	 * Last path segment re-added when parsing a view string; null means the parsed path is loaded
	 * as is.
	 */
	private String m_suffix = null;
	private String m_type = null;

	/**
	 * Sentinel shown first in the choice list; converting it back yields null.
	 */
	protected static String NONE = "<None>"; //$NON-NLS-1$
	
	public QueryConverter(IConfigServer cs, String type)
	{
		m_server = cs;
		m_type = type;
	}
	
	public QueryConverter(IConfigServer cs, String type, String suffix)
	{
		this(cs, type);
		
		m_suffix = suffix;
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#viewValueToModel(java.lang.Object)
	 */
	public Object viewValueToModel(Object arg0) throws ViewValueConversionException
	{
		IConfigElement obj = null;
		String id = null;
		
		if (arg0 instanceof String)
		{
			try
			{
				String objString = (String)arg0;
				if (objString.equals(NONE))
				{
					// return null on NONE
					return null;
				}
				
				// An empty string loads nothing and returns null, like "<None>".
				if (objString.length() > 0)
				{
					if (this.m_suffix == null)
					{
						id = ReferenceToStringConverter.convertFromView(objString);
					} 
					else
					{
						// With suffix "x_Default", "b ( /a )" parses to "/a/b/x_Default",
						// restoring the segment that modelValueToView strips.
						id = ReferenceToStringConverter.convertFromView(objString, this.m_suffix);
					}
					
					obj = m_server.loadConfigElement(id);
				}
				
				return obj;
			}
            catch (ConfigServiceException e0)
            {
                // The id in the message is the already-parsed path, not the view string.
                throw new ViewValueConversionException("Could not load " + id + " (" + e0.getMessage() + ")");
            }
			catch (NumberFormatException e1)
			{
				throw new ViewValueConversionException(
					"Not a com.bradetec.mx.config.impl.Reference string");
			}
		}

		// Any non-String input, including null, ends here.
		throw new ViewValueConversionException("Expected a string");
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#modelValueToView(java.lang.Object)
	 */
	public Object modelValueToView(Object arg0)
		throws ViewValueConversionException
	{
		if (arg0 == null)
		{
			return NONE;
		}

		if (arg0 instanceof IConfigBean)
		{
			// A bean named "/a/b/x_Default" is shown as "b ( /a )"; other names keep their last
			// segment.
			return ReferenceToStringConverter.convertToView(stripDefaulSuffix(((IConfigBean)arg0).getName()));
		}

		throw new ViewValueConversionException(
			"Value not a com.bradetec.mx.config.IConfigBean");
	}

	/* (non-Javadoc)
	 * @see modelobjects.framework.ViewValueConverter#getViewStringValues()
	 */
	public String[] getViewStringValues()
	{
		String[] strings = null;
		
		try
		{			
			// Formulate the query statement to search for the type of object
			Query query = new Query().setFrom(new FromElementType(this.m_type));
        
			// Execute the query, yields a Set back
			Set results = m_server.loadConfigElements(query);
		
			// One extra slot for the "<None>" entry.
			ArrayList list = new ArrayList(results.size()+1);

			// add the none object to the top of the list
			list.add(NONE);
            
			for (Iterator iter = results.iterator(); iter.hasNext(); )
			{
				IConfigBean result = (IConfigBean)iter.next();
			
				// Format each IConfig bean into a string view object
				String name = result.getName();
				String viewObject = null;
                
                // Same stripping as stripDefaulSuffix, so listed strings match what
                // modelValueToView produces for the bean.
                if ( name.endsWith("_Default") || 
                     name.endsWith("_MFDomainDescriptor") ||
                     name.endsWith("_MQPolicyDescriptor"))
                {
                    // drop the last path segment
                    name = name.substring(0, name.lastIndexOf('/'));
                    viewObject = ReferenceToStringConverter.convertToView(name);
                }
                else
                {
                    viewObject = ReferenceToStringConverter.convertToView(name);
                }
                
                // Prototype elements are formatted but not offered as choices.
                if ( ! ( result instanceof IConfigPrototype ) )
                {
                    // add it to the list
                    list.add(viewObject);
                }
			}
			strings = (String[])list.toArray(new String[list.size()]);
			
		}
		catch (Exception e)
		{
			// Any failure, such as a query error or a non-bean result, leaves only the "<None>"
			// choice.
			strings = new String[]{ NONE };
		}
		
		return strings;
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
    
    
    // drop the last path segment if the name ends in one of the descriptor suffixes
    protected String stripDefaulSuffix(String referenceString)
    {
        if ( referenceString.endsWith("_Default") || 
             referenceString.endsWith("_MFDomainDescriptor") ||
             referenceString.endsWith("_MQPolicyDescriptor"))
        {
            // Example: "/a/b/x_MQPolicyDescriptor" becomes "/a/b"; a name with none of the three
            // endings is returned unchanged.
            referenceString = referenceString.substring(0, referenceString.lastIndexOf('/'));
        }    
        
        return referenceString;
    }
}
