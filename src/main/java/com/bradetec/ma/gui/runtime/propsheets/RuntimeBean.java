/*
 * Wraps one remote MBean, given as a server connection, an ObjectName and a display identity, and
 * gives property-sheet aspects read, write and invoke access to it. cacheAllAttributes fetches
 * every attribute listed in the MBean info in one bulk call and stores the values in a map.
 * getCachedAttribute reads from that map and falls back to a live getAttribute. setAttribute
 * writes to the server and refreshes the map only for names already stored. Remote failures are
 * rethrown as IllegalArgumentException, many with the original exception as the cause.
 */
package com.bradetec.ma.gui.runtime.propsheets;

import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mf.jmx.client.JMSConnectorClient;

import java.util.HashMap;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Simple Java Bean wrapping for runtime information
 *
 */
public class RuntimeBean
{
    /**
     * JMX Server interface for accessing the MBean represented by this Bean
     */
    private IRemoteMBeanServer m_server;
    
    /**
     * JMX name for the MBean represented by this Bean
     */
    private ObjectName m_name;
    
    /**
     * Display identity for the MBean represented by this Bean
     */
    private IIdentity m_identity;
        
    /**
     * Cached attribute values
     */
    private HashMap m_attributes = new HashMap();
    
    /**
     * Initialization constructor so that <code>RuntimeBean</code> is initialized
     * properly for using as a Java Bean
     */
    public RuntimeBean(IRemoteMBeanServer server, ObjectName name, IIdentity identity)
    {
        // None of the arguments is checked here; toString dereferences the server, and invoke
        // casts it.
        m_server = server;
        // A null name is accepted here and only rejected later by JRuntimeDialog.editInstance.
        m_name = name;
        m_identity = identity;
    }

    //-------------------------------------------------------------------
    // public methods
    //-------------------------------------------------------------------    

    public IRemoteMBeanServer getServer()
    {
        return m_server;
    }    

    public ObjectName getName()
    {
        return m_name;
    }    
    
    public IIdentity getIdentity()
    {
        return m_identity;
    }    
    
    /**
     * The cache is cleared before the try, so a failure leaves it empty or holding only the values
     * stored before the exception.
     */
    public void cacheAllAttributes() throws IllegalArgumentException
    {
        // clear any cached attributes
        m_attributes.clear();
        
        try
        {
            MBeanInfo info = m_server.getMBeanInfo(m_name);
            // When the info is null the cache stays empty, and every later getCachedAttribute call
            // goes to the server.
            if (info != null)
            {
                // bulk get all runtime attribute values for this bean
                MBeanAttributeInfo[] attrInfos = info.getAttributes();
                String[] attrNames = new String[attrInfos.length];
                for (int i = 0; i < attrInfos.length; i++)
                {
                    attrNames[i] = attrInfos[i].getName();
                }
                // The JMX bulk read returns only the attributes it could retrieve, so names left
                // out here are fetched one by one later through getCachedAttribute.
                AttributeList attributes = m_server.getAttributes(m_name, attrNames);
                
                // store all attributes in the cache
                for (int i = 0; i < attributes.size(); i++)
                {
                    Attribute attribute = (Attribute)attributes.get(i);
                    m_attributes.put(attribute.getName(), attribute.getValue());
                }
            }
        }
        catch(Exception ex)
        {
            // Every failure, including a failed cast or a runtime exception, turns into this
            // single generic message, with the real cause attached.
            IllegalArgumentException ex2 = new IllegalArgumentException("Failed to get all runtime attributes");
            ex2.initCause(ex);
            throw ex2;
        }
    }
    
    public Object getCachedAttribute(String attrName) throws IllegalArgumentException
    {
        // A stored null value looks the same as a missing entry, so attributes whose value is null
        // go to the server on every call.
        Object retval = m_attributes.get(attrName);
        if (retval == null)
        {
            // runtime attribute was not cached - get value now
            retval = getAttribute(attrName);
        }
        return retval;
    }
    
    /**
     * This always reads live from the server and never reads or updates the cache.
     */
    public Object getAttribute(String attrName) throws IllegalArgumentException
    {
        Object retval = null;
        
        try
        {
            retval = m_server.getAttribute(m_name, attrName);
        }
        catch(MBeanException ex)
        {
            IllegalArgumentException ex2 = new IllegalArgumentException("MBean exception getting atribute <" + attrName + ">");
            ex2.initCause(ex);
            throw ex2;
        }
        catch(ReflectionException ex)
        {
            IllegalArgumentException ex2 = new IllegalArgumentException("MBean reflection exception getting attribute <" + attrName + ">");
            ex2.initCause(ex);
            throw ex2;
        }
        catch(AttributeNotFoundException ex)
        {
            // Missing-attribute and missing-MBean errors are rethrown without a cause, and only
            // the message names the attribute and MBean.
            throw new IllegalArgumentException("MBean <" + m_name + "> has no attribute <" + attrName + ">");
        }
        catch(InstanceNotFoundException ex)
        {
            throw new IllegalArgumentException("MBean <" + m_name + "> does not exist in the repository");
        }
        catch(Exception ex)
        {
            // The catch-all also catches IllegalArgumentException thrown by the server call, which
            // is passed through unchanged rather than wrapped again.
            if (ex instanceof IllegalArgumentException)
            {
                throw (IllegalArgumentException)ex;
            }
            else
            {
                IllegalArgumentException ex2 = new IllegalArgumentException("Failed to get attribute <" + attrName + "> - " + ex.getMessage());
                ex2.initCause(ex);
                throw ex2;
            }
        }
        
        return retval;
    }
    
    /**
     * This is protected and called by RuntimeModelAspectAdapter in the same package when the form
     * writes an aspect value.
     */
    protected void setAttribute(String attrName, Object value) throws IllegalArgumentException
    {
        try
        {
            m_server.setAttribute(m_name, new Attribute(attrName, value) );
            
            // update the cached value if the attribute is already cached
            if (m_attributes.containsKey(attrName))
            {
                m_attributes.put(attrName, value);
            }
        }
        catch(MBeanException ex)
        {
            IllegalArgumentException ex2 = new IllegalArgumentException("MBean exception setting attribute <" + attrName + ">");
            ex2.initCause(ex);
            throw ex2;
        }
        catch(InvalidAttributeValueException ex)
        {
            // No cause is attached here; the message includes the rejected value's toString.
            throw new IllegalArgumentException("<" + value + 
                "> is not a valid value for attribute <" + attrName + "> in MBean <" + m_name + ">");
        }
        catch(ReflectionException ex)
        {
            IllegalArgumentException ex2 = new IllegalArgumentException("MBean reflection exception setting attribute <" + attrName + ">");
            ex2.initCause(ex);
            throw ex2;
        }
        catch(AttributeNotFoundException ex)
        {
            throw new IllegalArgumentException("MBean <" + m_name + "> has no attribute <" + attrName + ">");
        }
        catch(InstanceNotFoundException ex)
        {
            throw new IllegalArgumentException("MBean <" + m_name + "> not found");
        }
        catch(Exception ex)
        {
            if (ex instanceof IllegalArgumentException)
            {
                throw (IllegalArgumentException)ex;
            }
            else
            {
                IllegalArgumentException ex2 = new IllegalArgumentException("Failed to set attribute <" + attrName + "> - " + ex.getMessage());
                ex2.initCause(ex);
                throw ex2;
            }
        }
    }
    
    /**
     * The server must be a JMSConnectorClient; any other IRemoteMBeanServer fails the cast, and
     * that failure is wrapped into an IllegalArgumentException like every other error. The class
     * loader that loaded RuntimeBean is passed along with the call.
     */
    public Object invoke(String methodName, Object[] args, String[] type) throws IllegalArgumentException
    {
        Object retval = null;
        ClassLoader cl = this.getClass().getClassLoader();
        
        try
        {
            retval = ((JMSConnectorClient)m_server).invoke(m_name, methodName, args, type, cl);
        }
        catch(Exception ex)
        {
            IllegalArgumentException ex2 = new IllegalArgumentException("Failed to invoke method <" + methodName + "> - " + ex.getMessage());
            ex2.initCause(ex);
            throw ex2;
        }
        
        return retval;
    }

    public String toString()
    {        
        StringBuffer sb = new StringBuffer();
        // The result is the server, name and identity joined by "; ", with null name or identity
        // printed as "null".
        sb.append(m_server.toString()).append("; ").append(m_name).append("; ").append(m_identity);
        return sb.toString();
    }
    
}
