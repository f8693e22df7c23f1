/* Stand-in for the domain management client API (not the vendor's code): a map of attributes inside a
 * configuration (and the base of the configuration itself). References to other configurations
 * are loaded through the owner's config server when first read. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.Reference;
import com.bradetec.mx.config.ConfigAttributeException;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IAttributeMetaData;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttributeMapImpl implements IAttributeMap
{
    protected final LinkedHashMap<String, Object> m_values = new LinkedHashMap<>();
    protected AttributeDescription m_description;
    protected ConfigBean m_owner;
    Object m_parent;
    String m_key;

    public AttributeMapImpl(ConfigBean owner, AttributeDescription description)
    {
        m_owner = owner;
        m_description = description;
    }

    /** The configuration this map belongs to. */
    public IConfigElement getOwner()
    {
        return m_owner;
    }

    /** The names set here and the names the type describes. */
    public Set getAllAttributeNames()
    {
        Set<String> names = new LinkedHashSet<>(m_values.keySet());
        if (m_description != null)
        {
            for (String name : m_description.getChildNames())
            {
                if (!name.equals("*"))
                    names.add(name);
            }
        }
        return names;
    }

    public Object getAttribute(String name)
    {
        Object value = m_values.get(name);
        if (value instanceof Reference)
        {
            value = resolve(m_owner, (Reference)value);
            m_values.put(name, value);
        }
        return value;
    }

    public Object getAttribute(IConfigPath path)
    {
        return child(this, path);
    }

    public Object get(String name)
    {
        return getAttribute(name);
    }

    public void setAttribute(String name, Object value) throws ConfigServiceException
    {
        m_values.put(name, adopt(this, name, checked((AttributeDescription)getAttributeDescription(name), name, value)));
    }

    public void setAttribute(IConfigPath path, Object value) throws ConfigServiceException
    {
        Object parent = this;
        for (int i = 0; i < path.size() - 1; i++)
        {
            Object next = child(parent, path.getComponent(i));
            if (next == null && parent instanceof AttributeMapImpl)
            {
                AttributeMapImpl map = (AttributeMapImpl)parent;
                IAttributeDescription d = map.getAttributeDescription(path.getComponent(i));
                if (d == null || d.getType() != IAttributeMap.class)
                    throw new ConfigAttributeException("am-set-attribute-no-parent", "No attribute map at '" + path.subPath(0, i + 1) + "'");
                next = map.createAttributeMap(path.getComponent(i));
                map.setAttribute(path.getComponent(i), next);
            }
            parent = next;
        }
        String last = path.getComponent(path.size() - 1);
        if (parent instanceof AttributeMapImpl)
            ((AttributeMapImpl)parent).setAttribute(last, value);
        else if (parent instanceof AttributeListImpl)
            ((AttributeListImpl)parent).set(index(last), value);
        else
            throw new ConfigAttributeException("am-set-attribute-no-parent", "No attribute map or list at '" + path.subPath(0, path.size() - 1) + "'");
    }

    public void removeAttribute(IConfigPath path) throws ConfigServiceException
    {
        Object parent = getAttribute(path.subPath(0, path.size() - 1));
        String last = path.getComponent(path.size() - 1);
        if (parent instanceof AttributeMapImpl)
            ((AttributeMapImpl)parent).m_values.remove(last);
        else if (parent instanceof AttributeListImpl)
            ((AttributeListImpl)parent).remove(index(last));
    }

    public IAttributeMap createAttributeMap(String name)
    {
        return new AttributeMapImpl(m_owner, (AttributeDescription)getAttributeDescription(new ConfigPath(name)));
    }

    public IAttributeList createAttributeList(String name)
    {
        return new AttributeListImpl(m_owner, (AttributeDescription)getAttributeDescription(new ConfigPath(name)), new ArrayList<>());
    }

    public IAttributeDescription getAttributeDescription()
    {
        return m_description;
    }

    private IAttributeDescription getAttributeDescription(String name)
    {
        return m_description == null ? null : m_description.getAttributeDescription(name);
    }

    private IAttributeDescription getAttributeDescription(IConfigPath path)
    {
        return m_description == null ? null : m_description.getAttributeDescription(path);
    }

    public IAttributeMetaData getAttributeMetaData(String name) throws ConfigAttributeException
    {
        return metaData(this, new ConfigPath(name));
    }

    public IAttributeMetaData getAttributeMetaData(IConfigPath path) throws ConfigServiceException
    {
        return metaData(this, path);
    }

    public void validateComplete() throws ConfigServiceException
    {
        validate(this, "");
    }

    public Set keySet()
    {
        return new LinkedHashSet<>(m_values.keySet());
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
        AttributeMapImpl copy = new AttributeMapImpl(m_owner, m_description);
        copyInto(copy);
        return copy;
    }

    protected void copyInto(AttributeMapImpl copy)
    {
        for (Map.Entry<String, Object> e : m_values.entrySet())
            copy.m_values.put(e.getKey(), adopt(copy, e.getKey(), copyValue(e.getValue(), copy.m_owner)));
    }

    public String toString()
    {
        return m_values.toString();
    }

    //---------------------------------------------------------------- shared helpers

    static Object child(Object container, String name)
    {
        if (container instanceof AttributeMapImpl)
            return ((AttributeMapImpl)container).getAttribute(name);
        if (container instanceof AttributeListImpl)
        {
            int i = index(name);
            AttributeListImpl list = (AttributeListImpl)container;
            return i >= 0 && i < list.size() ? list.getAttribute(i) : null;
        }
        return null;
    }

    /** The value at a path below a map or list, or null. */
    static Object child(Object container, IConfigPath path)
    {
        Object value = container;
        for (int i = 0; i < path.size() && value != null; i++)
            value = child(value, path.getComponent(i));
        return value;
    }

    static int index(String name)
    {
        try
        {
            return Integer.parseInt(name);
        }
        catch (NumberFormatException e)
        {
            return -1;
        }
    }

    static Object resolve(ConfigBean owner, Reference reference)
    {
        if (owner == null || owner.getServer() == null)
            return reference;
        return owner.getServer().resolveReference(reference.getElementName());
    }

    /** Makes a map or list value a child of its new container. */
    static Object adopt(Object parent, String key, Object value)
    {
        ConfigBean owner = parent instanceof AttributeMapImpl ? ((AttributeMapImpl)parent).m_owner : ((AttributeListImpl)parent).m_owner;
        if (value instanceof AttributeMapImpl && !(value instanceof ConfigBean))
        {
            AttributeMapImpl map = (AttributeMapImpl)value;
            map.m_parent = parent;
            map.m_key = key;
            map.setOwner(owner);
        }
        else if (value instanceof AttributeListImpl)
        {
            AttributeListImpl list = (AttributeListImpl)value;
            list.m_parent = parent;
            list.m_key = key;
            list.setOwner(owner);
        }
        return value;
    }

    void setOwner(ConfigBean owner)
    {
        m_owner = owner;
        for (Object v : m_values.values())
        {
            if (v instanceof AttributeMapImpl && !(v instanceof ConfigBean))
                ((AttributeMapImpl)v).setOwner(owner);
            else if (v instanceof AttributeListImpl)
                ((AttributeListImpl)v).setOwner(owner);
        }
    }

    /** Checks a value against its description, widening numbers where the type asks. */
    static Object checked(AttributeDescription d, String name, Object value) throws ConfigAttributeException
    {
        if (d == null || value == null)
            return value;
        Class type = d.getType();
        if (type == Long.class && value instanceof Number)
            return Long.valueOf(((Number)value).longValue());
        if (type == Integer.class && value instanceof Number)
            return Integer.valueOf(((Number)value).intValue());
        if (!type.isInstance(value) && !(type == IConfigBean.class && value instanceof Reference))
            throw new ConfigAttributeException("am-set-attribute-wrong-type",
                "Attribute '" + name + "' takes a " + type.getSimpleName() + ", not " + value.getClass().getSimpleName());
        return value;
    }

    /** The path of a map or list from its configuration, or null when it belongs to none. */
    static ConfigPath pathOf(Object container)
    {
        ConfigPath path = new ConfigPath();
        Object c = container;
        while (!(c instanceof ConfigBean))
        {
            Object parent = c instanceof AttributeMapImpl ? ((AttributeMapImpl)c).m_parent : ((AttributeListImpl)c).m_parent;
            String key = c instanceof AttributeMapImpl ? ((AttributeMapImpl)c).m_key : ((AttributeListImpl)c).m_key;
            if (parent == null)
                return null;
            path.insert(0, key);
            c = parent;
        }
        return path;
    }

    static IAttributeMetaData metaData(Object container, IConfigPath relative)
    {
        Object value = child(container, relative);
        if (value == null)
            return AttributeMetaData.FROM_TYPE;
        ConfigBean owner = container instanceof AttributeMapImpl ? ((AttributeMapImpl)container).m_owner : ((AttributeListImpl)container).m_owner;
        ConfigPath base = pathOf(container);
        if (owner == null || base == null || !owner.isPrototypeInstance())
            return AttributeMetaData.FROM_BEAN;
        for (int i = 0; i < relative.size(); i++)
            base.insert(base.size(), relative.getComponent(i));
        Object inherited = owner.getPrototype().getAttribute(base);
        return sameValue(value, inherited) ? AttributeMetaData.FROM_PROTOTYPE : AttributeMetaData.FROM_BEAN;
    }

    private static void validate(AttributeMapImpl map, String prefix) throws ConfigServiceException
    {
        AttributeDescription d = map.m_description;
        if (d == null)
            return;
        for (String name : d.getChildNames())
        {
            if (name.equals("*"))
            {
                for (String key : map.m_values.keySet())
                    validateValue(map.m_values.get(key), prefix + key);
                continue;
            }
            AttributeDescription child = (AttributeDescription)d.getAttributeDescription(name);
            Object value = map.m_values.get(name);
            Number min = (Number)child.getProperty("mx.config.minOccurs");
            if (value == null && min != null && min.intValue() > 0 && child.getProperty("mx.config.default") == null)
                throw new ConfigAttributeException("am-validate-complete-req-attr-missing",
                    "The required attribute '" + prefix + name + "' is not set");
            validateValue(value, prefix + name);
        }
    }

    private static void validateValue(Object value, String path) throws ConfigServiceException
    {
        if (value instanceof AttributeMapImpl && !(value instanceof ConfigBean))
            validate((AttributeMapImpl)value, path + ".");
        else if (value instanceof AttributeListImpl)
        {
            AttributeListImpl list = (AttributeListImpl)value;
            for (int i = 0; i < list.size(); i++)
                validateValue(list.rawValue(i), path + "." + i + ".");
        }
    }

    //---------------------------------------------------------------- values on the wire

    /** The plain serializable form of a value: HashMap, ArrayList, Reference or a simple value. */
    static Object toWire(Object value)
    {
        if (value instanceof IConfigBean)
            return new Reference(((IConfigBean)value).getName());
        if (value instanceof AttributeMapImpl)
            return ((AttributeMapImpl)value).toWire();
        if (value instanceof AttributeListImpl)
        {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((AttributeListImpl)value).size(); i++)
                list.add(toWire(((AttributeListImpl)value).rawValue(i)));
            return list;
        }
        return value;
    }

    HashMap<String, Object> toWire()
    {
        HashMap<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m_values.entrySet())
            map.put(e.getKey(), toWire(e.getValue()));
        return map;
    }

    /** The client form of a wire value, described by d. */
    static Object fromWire(Object value, AttributeDescription d, ConfigBean owner)
    {
        if (value instanceof Map)
        {
            AttributeMapImpl map = new AttributeMapImpl(owner, d);
            map.putAllFromWire((Map)value);
            return map;
        }
        if (value instanceof List)
        {
            AttributeListImpl list = new AttributeListImpl(owner, d, new ArrayList<>());
            for (Object item : (List)value)
                list.addRaw(fromWire(item, d == null ? null : (AttributeDescription)d.getAttributeDescription("0"), owner));
            return list;
        }
        return value;
    }

    void putAllFromWire(Map values)
    {
        for (Object key : values.keySet())
        {
            String name = (String)key;
            m_values.put(name, adopt(this, name, fromWire(values.get(key), (AttributeDescription)getAttributeDescription(name), m_owner)));
        }
    }

    static Object copyValue(Object value, ConfigBean owner)
    {
        if (value instanceof AttributeMapImpl && !(value instanceof ConfigBean))
        {
            AttributeMapImpl map = (AttributeMapImpl)value;
            AttributeMapImpl copy = new AttributeMapImpl(owner, map.m_description);
            map.copyInto(copy);
            return copy;
        }
        if (value instanceof AttributeListImpl)
            return ((AttributeListImpl)value).copy(owner);
        if (value instanceof byte[])
            return ((byte[])value).clone();
        return value;
    }

    /** Equal values; references are equal when they name the same configuration. */
    static boolean sameValue(Object a, Object b)
    {
        String ra = referenceName(a);
        String rb = referenceName(b);
        if (ra != null || rb != null)
            return ra != null && ra.equals(rb);
        if (a instanceof AttributeMapImpl && b instanceof AttributeMapImpl)
        {
            AttributeMapImpl ma = (AttributeMapImpl)a;
            AttributeMapImpl mb = (AttributeMapImpl)b;
            if (!ma.m_values.keySet().equals(mb.m_values.keySet()))
                return false;
            for (String key : ma.m_values.keySet())
            {
                if (!sameValue(ma.m_values.get(key), mb.m_values.get(key)))
                    return false;
            }
            return true;
        }
        if (a instanceof AttributeListImpl && b instanceof AttributeListImpl)
        {
            AttributeListImpl la = (AttributeListImpl)a;
            AttributeListImpl lb = (AttributeListImpl)b;
            if (la.size() != lb.size())
                return false;
            for (int i = 0; i < la.size(); i++)
            {
                if (!sameValue(la.rawValue(i), lb.rawValue(i)))
                    return false;
            }
            return true;
        }
        if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[])a, (byte[])b);
        return a == null ? b == null : a.equals(b);
    }

    private static String referenceName(Object value)
    {
        if (value instanceof Reference)
            return ((Reference)value).getElementName();
        if (value instanceof IConfigBean)
            return ((IConfigBean)value).getName();
        return null;
    }
}
