/* Stand-in for the domain management client API (not the vendor's code): an ordered list of attribute values
 * inside a configuration. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.Reference;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMetaData;
import com.bradetec.mx.config.IConfigPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeListImpl implements IAttributeList
{
    private final List<Object> m_values;
    private final AttributeDescription m_description;
    ConfigBean m_owner;
    Object m_parent;
    String m_key;

    public AttributeListImpl(ConfigBean owner, AttributeDescription description, List<Object> values)
    {
        m_owner = owner;
        m_description = description;
        m_values = values;
    }

    public Object getAttribute(int index)
    {
        Object value = m_values.get(index);
        if (value instanceof Reference)
        {
            value = AttributeMapImpl.resolve(m_owner, (Reference)value);
            m_values.set(index, value);
        }
        return value;
    }

    Object rawValue(int index)
    {
        return m_values.get(index);
    }

    void addRaw(Object value)
    {
        m_values.add(AttributeMapImpl.adopt(this, Integer.toString(m_values.size()), value));
    }

    void remove(int index)
    {
        m_values.remove(index);
        renumber();
    }

    public Object get(int index)
    {
        return getAttribute(index);
    }

    public void set(int index, Object value)
    {
        m_values.set(index, AttributeMapImpl.adopt(this, Integer.toString(index), value));
    }

    public void addAttribute(Object value) throws ConfigServiceException
    {
        AttributeDescription item = m_description == null ? null : (AttributeDescription)m_description.getAttributeDescription("0");
        addRaw(AttributeMapImpl.checked(item, m_key + "." + m_values.size(), value));
    }

    public IAttributeDescription getAttributeDescription()
    {
        return m_description;
    }

    public IAttributeMetaData getAttributeMetaData(int index)
    {
        return AttributeMapImpl.metaData(this, new ConfigPath(Integer.toString(index)));
    }

    public IAttributeMetaData getAttributeMetaData(IConfigPath path) throws ConfigServiceException
    {
        return AttributeMapImpl.metaData(this, path);
    }

    public Iterator iterator()
    {
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < m_values.size(); i++)
            values.add(getAttribute(i));
        return values.iterator();
    }

    public int size()
    {
        return m_values.size();
    }

    public void clear()
    {
        m_values.clear();
    }

    public Object clone()
    {
        return copy(m_owner);
    }

    AttributeListImpl copy(ConfigBean owner)
    {
        AttributeListImpl copy = new AttributeListImpl(owner, m_description, new ArrayList<>());
        for (Object value : m_values)
            copy.addRaw(AttributeMapImpl.copyValue(value, owner));
        return copy;
    }

    void setOwner(ConfigBean owner)
    {
        m_owner = owner;
        for (Object v : m_values)
        {
            if (v instanceof AttributeMapImpl && !(v instanceof ConfigBean))
                ((AttributeMapImpl)v).setOwner(owner);
            else if (v instanceof AttributeListImpl)
                ((AttributeListImpl)v).setOwner(owner);
        }
    }

    private void renumber()
    {
        for (int i = 0; i < m_values.size(); i++)
            AttributeMapImpl.adopt(this, Integer.toString(i), m_values.get(i));
    }

    public String toString()
    {
        return m_values.toString();
    }
}
