/* Stand-in for the domain management client API (not the vendor's code): walks the attributes a description
 * describes, giving the config path of each, maps' children after the map. */
package com.bradetec.mx.config.util;

import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.impl.AttributeDescription;
import com.bradetec.mx.config.impl.ConfigPath;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeDescriptionMapIterator implements Iterator
{
    private final Iterator<ConfigPath> m_paths;

    public AttributeDescriptionMapIterator(IAttributeDescription description)
    {
        List<ConfigPath> paths = new ArrayList<>();
        collect((AttributeDescription)description, "", paths);
        m_paths = paths.iterator();
    }

    private static void collect(AttributeDescription description, String prefix, List<ConfigPath> paths)
    {
        for (String name : description.getChildNames())
        {
            if (name.equals("*"))
                continue;
            paths.add(new ConfigPath(prefix + name));
            AttributeDescription child = (AttributeDescription)description.getAttributeDescription(name);
            if (child.getType() == IAttributeMap.class)
                collect(child, prefix + name + ".", paths);
        }
    }

    public boolean hasNext()
    {
        return m_paths.hasNext();
    }

    public Object next()
    {
        return m_paths.next();
    }
}
