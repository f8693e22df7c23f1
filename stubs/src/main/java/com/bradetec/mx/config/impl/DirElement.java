/* Stand-in for the domain management client API (not the vendor's code): a raw directory element as the admin
 * service reads it. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.query.AttributeName;
import com.bradetec.mf.common.dirconfig.IAttributeSet;
import com.bradetec.mf.common.dirconfig.IDirElement;

import java.util.Map;

public class DirElement implements IDirElement, IAttributeSet
{
    private final Map m_attributes;

    public DirElement(Map record)
    {
        m_attributes = (Map)record.get("attributes");
    }

    Map getAttributeMap()
    {
        return m_attributes;
    }

    public Object getAttribute(AttributeName name)
    {
        return getAttribute(name.getName());
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }

    public void setAttribute(String name, Object value)
    {
        if (value == null)
            m_attributes.remove(name);
        else
            m_attributes.put(name, value);
    }

    public IAttributeSet getAttributes()
    {
        return this;
    }
}
