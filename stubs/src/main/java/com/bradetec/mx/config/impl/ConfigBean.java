/* Stand-in for the domain management client API (not the vendor's code): a typed configuration loaded into the
 * client. An instance of a template holds the template's values overlaid with its own; only the
 * values that differ from the template are stored. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.IConfigType;

import java.util.HashMap;
import java.util.Map;

public class ConfigBean extends AttributeMapImpl implements IConfigBean
{
    protected ConfigServer m_server;
    protected String m_name;
    protected ConfigType m_type;
    protected HashMap m_meta = new HashMap();
    protected String m_annotation;
    protected String m_prototypeName;
    protected long m_version;

    protected ConfigBean(ConfigServer server, String name, ConfigType type)
    {
        super(null, type);
        m_owner = this;
        m_server = server;
        m_name = name;
        m_type = type;
    }

    /** A template, a file (type MF_FILE) or a plain configuration, as prototype and the type ask. */
    static ConfigBean create(ConfigServer server, String name, ConfigType type, boolean prototype)
    {
        if (prototype)
            return new ConfigPrototype(server, name, type);
        return type != null && "MF_FILE".equals(type.getName()) ? new ConfigBeanFile(server, name, type) : new ConfigBean(server, name, type);
    }

    /** Builds the client object for a record read from the directory. */
    static ConfigBean fromRecord(ConfigServer server, Map record, ConfigType type) throws ConfigServiceException
    {
        ConfigBean bean = create(server, (String)record.get("name"), type, Boolean.TRUE.equals(record.get("isPrototype")));
        bean.load(record);
        return bean;
    }

    /** Takes over a record read from the directory, dropping unsaved changes. */
    void load(Map record) throws ConfigServiceException
    {
        m_values.clear();
        m_name = (String)record.get("name");
        m_meta = new HashMap((Map)record.get("meta"));
        m_annotation = (String)record.get("annotation");
        m_prototypeName = (String)record.get("prototype");
        m_version = ((Long)record.get("version")).longValue();
        Map own = (Map)record.get("attributes");
        if (m_prototypeName != null)
        {
            ConfigBean prototype = (ConfigBean)getPrototype();
            if (prototype != null)
                prototype.copyInto(this);
            merge(this, own);
        }
        else
            putAllFromWire(own);
    }

    private static void merge(AttributeMapImpl target, Map own)
    {
        for (Object key : own.keySet())
        {
            Object current = target.m_values.get(key);
            Object value = own.get(key);
            if (value instanceof Map && current instanceof AttributeMapImpl && !(current instanceof ConfigBean))
                merge((AttributeMapImpl)current, (Map)value);
            else
            {
                HashMap<String, Object> single = new HashMap<>();
                single.put((String)key, value);
                target.putAllFromWire(single);
            }
        }
    }

    /** The record to store in the directory. */
    HashMap<String, Object> toRecord()
    {
        HashMap<String, Object> record = new HashMap<>();
        record.put("name", m_name);
        record.put("type", m_type.getName());
        record.put("releaseVersion", m_type.getVersion());
        record.put("version", Long.valueOf(m_version));
        record.put("meta", new HashMap(m_meta));
        record.put("annotation", m_annotation);
        record.put("prototype", m_prototypeName);
        record.put("isPrototype", Boolean.valueOf(this instanceof IConfigPrototype));
        ConfigBean prototype = m_prototypeName == null ? null : (ConfigBean)getPrototype();
        record.put("attributes", prototype == null ? toWire() : diff(this, prototype));
        return record;
    }

    private static HashMap<String, Object> diff(AttributeMapImpl own, AttributeMapImpl inherited)
    {
        HashMap<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> e : own.m_values.entrySet())
        {
            Object mine = e.getValue();
            Object theirs = inherited.m_values.get(e.getKey());
            if (mine instanceof AttributeMapImpl && !(mine instanceof ConfigBean)
                && theirs instanceof AttributeMapImpl && !(theirs instanceof ConfigBean))
            {
                HashMap<String, Object> sub = diff((AttributeMapImpl)mine, (AttributeMapImpl)theirs);
                if (!sub.isEmpty())
                    result.put(e.getKey(), sub);
            }
            else if (!sameValue(mine, theirs))
                result.put(e.getKey(), toWire(mine));
        }
        return result;
    }

    ConfigServer getServer()
    {
        return m_server;
    }

    long getVersion()
    {
        return m_version;
    }

    void stored(long version)
    {
        m_version = version;
    }

    public IConfigServer getConfigServer()
    {
        return m_server;
    }

    public IConfigType getConfigType()
    {
        return m_type;
    }

    public String getName()
    {
        return m_name;
    }

    public void setName(String name)
    {
        if (!name.equals(m_name))
        {
            m_name = name;
            m_version = 0;
        }
    }

    public boolean isPrototypeInstance()
    {
        return m_prototypeName != null;
    }

    public IConfigPrototype getPrototype()
    {
        if (m_prototypeName == null || m_server == null)
            return null;
        try
        {
            return (IConfigPrototype)m_server.loadConfigElement(m_prototypeName);
        }
        catch (ConfigServiceException e)
        {
            return null;
        }
    }

    public HashMap getMetaAttributes()
    {
        return new HashMap(m_meta);
    }

    public void setMetaAttributes(HashMap metaAttributes)
    {
        m_meta = new HashMap(metaAttributes);
    }

    public String getAnnotation()
    {
        return m_annotation;
    }

    public void setAnnotation(String annotation)
    {
        m_annotation = annotation;
    }

    public void refresh() throws ConfigServiceException
    {
        m_server.reload(this);
    }

    public IConfigPrototype createPrototype(String name) throws ConfigServiceException
    {
        ConfigPrototype prototype = new ConfigPrototype(m_server, name, m_type);
        copyInto(prototype);
        prototype.m_meta = new HashMap(m_meta);
        m_server.created(prototype);
        return prototype;
    }

    public IConfigBean clonePrototypeInstance(String name) throws ConfigServiceException
    {
        if (m_prototypeName == null)
            throw new ConfigServiceException("'" + m_name + "' is not an instance of a template");
        ConfigBean copy = (ConfigBean)clone();
        copy.setName(name);
        return copy;
    }

    /** A copy of this configuration under the same name; a transacted server stores it on commit. */
    public Object clone()
    {
        ConfigBean copy = create(m_server, m_name, m_type, this instanceof ConfigPrototype);
        copyInto(copy);
        copy.m_meta = new HashMap(m_meta);
        copy.m_annotation = m_annotation;
        copy.m_prototypeName = m_prototypeName;
        copy.m_version = m_version;
        if (m_server != null)
            m_server.created(copy);
        return copy;
    }

    public String toString()
    {
        return m_name;
    }
}
