/*
 * Exposes one MBean attribute, found by its name, as a model aspect of a RuntimeBean. Reads go
 * through the bean's cache, which falls back to a live read. Writes go to the bean's setAttribute
 * unless the aspect was built as read-only.
 */
package com.bradetec.ma.gui.runtime.propsheets;

import java.beans.PropertyVetoException;

import modelobjects.framework.model.ModelAspectAdapter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;

/**
 * Model aspect adapter for a runtime MBean attribute
 *
 */
public class RuntimeModelAspectAdapter extends ModelAspectAdapter
{
    private String m_name;
    private boolean m_readOnly;
    
    /**
     * The name is both the aspect id and the MBean attribute name, so the two always match.
     */
    public RuntimeModelAspectAdapter(String name, Class valueClass, boolean readOnly)
    {
        super(ModelAspectId.forName(name), valueClass);
        m_name = name;
        m_readOnly = readOnly; 
    }
    
    public boolean isReadonlyAspect()
    {
        return m_readOnly;
    }
    
    //-------------------------------------------------------------------
    // implement ModelAspectAdapter method
    //-------------------------------------------------------------------    

    protected Object getAspectValue(Object object, ModelObjectAdapter modelObjectAdapter)
    {
        RuntimeBean bean = (RuntimeBean)object;
        return bean.getCachedAttribute(m_name);
    }


    protected void setAspectValue(Object object, Object attribute, ModelObjectAdapter modelObjectAdapter)
        throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
    {
        if (isReadonlyAspect())
        {
            // Read-only aspects throw UnsupportedOperationException on write before the bean is
            // touched, so nothing is sent to the server.
            throw new UnsupportedOperationException("ReadOnly!");
        }
        RuntimeBean bean = (RuntimeBean)object;
        bean.setAttribute(m_name, attribute);
    }


}
