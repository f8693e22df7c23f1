/* Stand-in for the domain management client API (not the vendor's code): a config path as a list of names. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.IConfigPath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfigPath implements IConfigPath
{
    private final List<String> m_components;

    public ConfigPath()
    {
        m_components = new ArrayList<>();
    }

    public ConfigPath(String dotted)
    {
        this();
        if (dotted != null && dotted.length() > 0)
            m_components.addAll(Arrays.asList(dotted.split("\\.")));
    }

    private ConfigPath(List<String> components)
    {
        m_components = new ArrayList<>(components);
    }

    public int size()
    {
        return m_components.size();
    }

    public String getComponent(int index)
    {
        return m_components.get(index);
    }

    public IConfigPath subPath(int start)
    {
        return subPath(start, m_components.size());
    }

    public IConfigPath subPath(int start, int end)
    {
        return new ConfigPath(m_components.subList(start, end));
    }

    public void insert(int index, String component)
    {
        m_components.add(index, component);
    }

    public void insert(int index, String[] components)
    {
        m_components.addAll(index, Arrays.asList(components));
    }

    public boolean equals(Object other)
    {
        return other instanceof ConfigPath && ((ConfigPath)other).m_components.equals(m_components);
    }

    public int hashCode()
    {
        return m_components.hashCode();
    }

    public String toString()
    {
        return String.join(".", m_components);
    }
}
