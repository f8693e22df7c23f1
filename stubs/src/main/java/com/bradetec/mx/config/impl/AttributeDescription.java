/* Stand-in for the domain management client API (not the vendor's code): the description of an attribute, built
 * from the directory's type record: a kind (string, integer, long, boolean, bytes, map, list or
 * reference), its "mx.config.*" properties, and for a map its children (an unenumerated map
 * describes all its entries under "*"), for a list its item. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AttributeDescription implements IAttributeDescription
{
    private final String m_kind;
    private final Map<String, Object> m_properties = new HashMap<>();
    private final Map<String, AttributeDescription> m_children = new LinkedHashMap<>();
    private AttributeDescription m_item;

    public AttributeDescription(Map record)
    {
        m_kind = (String)record.get("type");
        Map properties = (Map)record.get("properties");
        if (properties != null)
        {
            for (Object key : properties.keySet())
            {
                Object value = properties.get(key);
                if (value instanceof List)
                    value = new AttributeListImpl(null, null, new ArrayList((List)value));
                m_properties.put((String)key, value);
            }
        }
        Map children = (Map)record.get("attributes");
        if (children != null)
        {
            for (Object key : children.keySet())
                m_children.put((String)key, new AttributeDescription((Map)children.get(key)));
        }
        if (record.get("item") != null)
            m_item = new AttributeDescription((Map)record.get("item"));
    }

    public Class getType()
    {
        switch (m_kind)
        {
            case "integer": return Integer.class;
            case "long": return Long.class;
            case "boolean": return Boolean.class;
            case "bytes": return byte[].class;
            case "map": return IAttributeMap.class;
            case "list": return IAttributeList.class;
            case "reference": return IConfigBean.class;
            default: return String.class;
        }
    }

    public Object getProperty(String name)
    {
        return m_properties.get(name);
    }

    public boolean isUnenumerated()
    {
        return Boolean.TRUE.equals(m_properties.get("mx.config.unenumMap"));
    }

    public IAttributeDescription getAttributeDescription(String name)
    {
        if (m_item != null)
            return m_item;
        AttributeDescription child = m_children.get(name);
        return child == null && isUnenumerated() ? m_children.get("*") : child;
    }

    public IAttributeDescription getAttributeDescription(IConfigPath path)
    {
        IAttributeDescription description = this;
        for (int i = 0; i < path.size() && description != null; i++)
            description = description.getAttributeDescription(path.getComponent(i));
        return description;
    }

    /** The names of the described children of a map, in the type's order. */
    public Collection<String> getChildNames()
    {
        return m_children.keySet();
    }

    public String toString()
    {
        StringBuilder text = new StringBuilder();
        append(text, "", this);
        return text.toString();
    }

    protected static void append(StringBuilder text, String indent, AttributeDescription description)
    {
        for (Map.Entry<String, AttributeDescription> child : description.m_children.entrySet())
        {
            AttributeDescription d = child.getValue();
            text.append(indent).append(child.getKey()).append(" : ").append(d.m_kind);
            if (!d.m_properties.isEmpty())
                text.append(' ').append(d.m_properties);
            text.append('\n');
            append(text, indent + "    ", d);
            if (d.m_item != null)
            {
                text.append(indent).append("    [] : ").append(d.m_item.m_kind).append('\n');
                append(text, indent + "        ", d.m_item);
            }
        }
    }
}
