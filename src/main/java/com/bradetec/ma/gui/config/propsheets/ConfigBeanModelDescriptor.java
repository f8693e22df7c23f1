/*
 * Builds the aspect adapters for ConfigBeanModel. A writable String aspect is always added for the
 * NAME path. Then one aspect is added for each path yielded by iterating the attribute description
 * that is passed in. An aspect is read-only when its description carries a "mx.config.fixed"
 * property.
 */
package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.util.AttributeDescriptionMapIterator;

import java.util.Iterator;

import modelobjects.framework.model.ModelDescriptor;

public class ConfigBeanModelDescriptor extends ModelDescriptor
{
    /**
     * Stays null until setType receives a non-null description.
     */
    protected IAttributeDescription m_type = null;



    public ConfigBeanModelDescriptor()
    {
        this(null);
    }

    public ConfigBeanModelDescriptor(IAttributeDescription type)
    {
        super(ConfigBeanModel.class);
        addModelAspectAdapter(ConfigBeanModel.NAME, String.class, false);
        setType(type);
    }

    public void setType(IAttributeDescription newType)
    {
        // Uses reference comparison, so passing the current instance again adds no adapters.
        if (newType != null && newType != m_type)
        {

            m_type = newType;

            Iterator iter = new AttributeDescriptionMapIterator(m_type);

            while(iter.hasNext())
            {
                IConfigPath path = (IConfigPath) iter.next();
                IAttributeDescription description = newType.getAttributeDescription(path);
                addModelAspectAdapter(path, description);
            }

        }
    }

    public IAttributeDescription getType()
    {
        return m_type;
    }


    public void addModelAspectAdapter(IConfigPath path, IAttributeDescription description)
    {
        // Any "mx.config.fixed" value, whatever its content, makes the aspect read-only.
        addModelAspectAdapter(path, description.getType(), description.getProperty("mx.config.fixed") != null);
    }

    protected void addModelAspectAdapter(IConfigPath path, Class type, boolean readOnly)
    {
        addModelAspectAdapter(new ConfigBeanModelAspectAdapter(path, type, readOnly));
    }



}
