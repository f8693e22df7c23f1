/*
 * Wraps one piece of configuration data for display, together with an optional type description
 * and a view name. The data is either an attribute map, which may be a config bean or a prototype,
 * or an attribute list. Only one of the map and the list is held at a time, and for beans the type
 * and config name come from the bean itself. Constructors must store the data before the type,
 * because setType inspects the stored data.
 */
package com.bradetec.ma.plugin;

import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.impl.AttributeMapImpl;

public class ConfigBeanModel
{
    public static final IConfigPath NAME = ConfigFactory.createConfigPath( "_VIEW_NAME" ) ;  

    
    //---------------------------------------------------------------------
    
    public ConfigBeanModel( IConfigBean _configBean )
    {
        setData( _configBean ) ;
        setType( null ) ;
        
        String name = _configBean.getName();
        
        //for descriptor and default beans, show the name of the parent element
        if ( name.endsWith( "_MFDomainDescriptor" )      ||
             name.endsWith( "_MQPolicyDescriptor" )      ||
             name.endsWith( "_Default" ) 
             )
        {
            // Drops the last path segment so that the parent's segment is shown. For example,
            // "/dom/Broker1/_Default" becomes "/dom/Broker1", and the view name below becomes
            // "Broker1".
            name = name.substring(0,name.lastIndexOf('/'));
        }   
        
        // Keeps the text after the last '/', or the whole name when there is none, because
        // lastIndexOf then gives -1.
        setViewName( name.substring( name.lastIndexOf( '/' ) + 1 ) );
    }

    //---------------------------------------------------------------------
    
    public ConfigBeanModel( IConfigBean _configBean, String _viewName )
    {
        // No separate type is given; for a bean, getType reads the bean's own type instead.
        this( _configBean, null, _viewName ) ;
    }

    //---------------------------------------------------------------------
    
    public ConfigBeanModel( IAttributeMap _attributeMap, IAttributeDescription _type, String _viewName )
    {
        setData( _attributeMap ) ;
        setType( _type ) ;
        setViewName( _viewName ) ;
    }

    //---------------------------------------------------------------------
    
    public ConfigBeanModel( IAttributeList _attributeList, IAttributeDescription _type, String _viewName )
    {
        setData( _attributeList ) ;
        setType( _type ) ;
        setViewName( _viewName ) ;
    }

    //---------------------------------------------------------------------

    public IAttributeMap getData()
    {
        return m_configData ;
    }

    //---------------------------------------------------------------------

    public IAttributeList getDataList()
    {
        return m_configDataList ;
    }

    //---------------------------------------------------------------------

    protected void setData( IAttributeMap _configData )
    {
        // Setting either form clears the other, so getData and getDataList never both return data.
        m_configData = _configData ;
        m_configDataList = null ;
    }

    //---------------------------------------------------------------------

    protected void setData( IAttributeList _configDataList )
    {
        m_configData = null ;
        m_configDataList = _configDataList ;
    }

    //---------------------------------------------------------------------

    public String getViewName()
    {
        return m_viewName ;
    }

    //---------------------------------------------------------------------

    public void setViewName( String _viewName )
    {
        m_viewName = _viewName ;
    }

    //---------------------------------------------------------------------

    public String getConfigName()
    {
        String ret = null ;

        // Only beans have a config name; plain maps and lists give null.
        if( getData() instanceof IConfigBean )
        {
            ret = ((IConfigBean)getData()).getName() ;
        }

        return ret ;
    }

    //---------------------------------------------------------------------

    public IAttributeDescription getType()
    {
        Object type = m_configType ;

        // A bean's own type takes precedence over any stored type.
        if( m_configData instanceof IConfigBean )
        {
            type = ((IConfigBean)m_configData).getConfigType() ;
        }

        return (IAttributeDescription)type ;
    }

    //---------------------------------------------------------------------

    public boolean isTemplateInstance()
    {
        boolean ret = false ;
        
        // Beans report their own prototype-instance flag and an AttributeMapImpl asks its owner
        // element. List-backed or empty models are never template instances.
        if( getData() != null )
        {
            if( getData() instanceof IConfigBean )
            {
                ret = ((IConfigBean)getData()).isPrototypeInstance();
            }
            else if( getData() instanceof AttributeMapImpl )
            {
                IConfigElement owner = ((AttributeMapImpl)getData()).getOwner();
                ret = owner != null && owner.isPrototypeInstance();
            }
        }

        return ret ;
    }

    //---------------------------------------------------------------------

    public boolean isTemplate()
    {
        return getData() instanceof IConfigPrototype ;
    }

    //---------------------------------------------------------------------
    
    protected void setType( IAttributeDescription _type )
    {
        // Beans carry their own type, so the stored type is set to null for them; this relies on
        // setData having run first.
        m_configType = getData() instanceof IConfigBean ? null : _type ;    
    }

    //---------------------------------------------------------------------

    private IAttributeList m_configDataList ;
    
    private IAttributeMap  m_configData ;
    private IAttributeDescription m_configType ;

    private String        m_viewName ;
}
