/* Stand-in for the domain management client API (not the vendor's code): a template; its instances take its
 * values unless they override them. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;

import java.util.HashMap;
import java.util.Set;

public class ConfigPrototype extends ConfigBean implements IConfigPrototype
{
    ConfigPrototype(ConfigServer server, String name, ConfigType type)
    {
        super(server, name, type);
    }

    public IConfigBean newInstance(String name) throws ConfigServiceException
    {
        ConfigBean instance = new ConfigBean(m_server, name, m_type);
        copyInto(instance);
        instance.m_prototypeName = m_name;
        instance.m_meta = new HashMap(m_meta);
        m_server.created(instance);
        return instance;
    }

    public Set getPrototypeInstances() throws ConfigServiceException
    {
        return m_server.getPrototypeInstances(m_name);
    }
}
