/*
 * Validates the URI text typed into a view field before it is accepted as the model value. Model
 * values pass to the view unchanged. viewValueToModel trims the input and settles the empty case
 * from the flags. It then parses the text with java.net.URI and checks the host and port as the
 * constructor flags demand. Every rejection surfaces as a ViewValueConversionException with a
 * short message.
 */
package com.bradetec.ma.gui.util;

import java.net.URI;
import java.net.URISyntaxException;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

/**
 * This view value converter used to convert string to URI
 * with additional restrictions on host and port:
 * - whether host should be specified
 * - whether port should be specified
 * 
 */

public class JURLFieldConverter
    implements ViewValueConverter
{
    /**
     * These flags are fixed at construction, and m_isLDAP stays false under the two-argument
     * constructor.
     */
    private boolean m_needHost;
    private boolean m_needPort;
    private boolean m_isLDAP;
     
    public JURLFieldConverter(boolean needHost, boolean needPort)
    {
        this.m_needHost = needHost;
        this.m_needPort = needPort;
    }
    
    
    public JURLFieldConverter(boolean needHost, boolean needPort, boolean isLDAP) 
    {
    	this(needHost, needPort);
    	// The LDAP flag lets an empty string through even when a host or port is required.
    	this.m_isLDAP = isLDAP ;
    }
    
    

    public Object viewValueToModel(Object viewObj)
        throws ViewValueConversionException
    {
        if (viewObj == null)
        {
            throw new ViewValueConversionException("URL is not defined");
        }
        else if (!(viewObj instanceof String))
        {
            throw new ViewValueConversionException("expected a string");
        }

        String urlStr = ((String)viewObj).trim();

        // Only blank input counts as empty, because trimming turns "   " into length 0.
        if (urlStr.length() == 0)
        {
        	if(m_isLDAP)
        		return urlStr ;
        	else if (!m_needHost && !m_needPort)
                // nothing is required, so an empty URL is acceptable
                return urlStr;
            else
                throw new ViewValueConversionException("URL is empty");
        }
        
        try 
        {
            // new URI also accepts relative text, so "localhost" parses with a null host and is
            // rejected by the host check below.
            URI url = new URI(urlStr);

            if (m_needHost && (url.getHost() == null || url.getHost().length() == 0))
                throw new ViewValueConversionException("URL (" + viewObj + ") is missing host");

            if (m_needPort && (url.getPort() == -1))
                throw new ViewValueConversionException("URL (" + viewObj + ") is missing port");

            // Returns the original untrimmed input rather than urlStr, so surrounding blanks reach
            // the model unchanged.
            return viewObj;
        }
        catch (URISyntaxException e)
        {
            throw new ViewValueConversionException("URL is not valid");
        }
        catch (NullPointerException e)
        {
            throw new ViewValueConversionException("URL is not valid");
        }
    }



    // 
    // pass thru
    // 

    public Object modelValueToView(Object modelObj)
        throws ViewValueConversionException
    {
        return modelObj;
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
        // Both sides are Strings, so a successful conversion yields the same text back rather than
        // a URI object.
        return String.class;
    }

    
    public Class getViewClass()
    {
        return String.class;
    }
    


}
