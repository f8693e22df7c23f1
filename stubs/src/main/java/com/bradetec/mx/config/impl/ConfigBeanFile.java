/* Stand-in for the domain management client API (not the vendor's code): a file kept in the domain, with its
 * contents. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBeanFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ConfigBeanFile extends ConfigBean implements IConfigBeanFile
{
    private byte[] m_contents;
    private boolean m_contentsModified;

    ConfigBeanFile(ConfigServer server, String name, ConfigType type)
    {
        super(server, name, type);
    }

    void load(Map record) throws ConfigServiceException
    {
        super.load(record);
        m_contents = (byte[])record.get("contents");
        m_contentsModified = false;
    }

    HashMap<String, Object> toRecord()
    {
        HashMap<String, Object> record = super.toRecord();
        record.put("contents", m_contents);
        return record;
    }

    void stored(long version)
    {
        super.stored(version);
        m_contentsModified = false;
    }

    public InputStream getContents() throws ConfigServiceException
    {
        return m_contents == null ? null : new ByteArrayInputStream(m_contents);
    }

    public void setContents(InputStream contents) throws ConfigServiceException
    {
        try
        {
            m_contents = contents.readAllBytes();
        }
        catch (IOException e)
        {
            throw new ConfigServiceException("Cannot read the new contents of " + m_name, e);
        }
        m_values.put("SIZE", Long.valueOf(m_contents.length));
        m_values.put("LAST_MODIFIED_TIME", Long.valueOf(System.currentTimeMillis()));
        m_contentsModified = true;
    }

    public boolean isModified()
    {
        return m_contentsModified;
    }

    public Object clone()
    {
        ConfigBeanFile copy = (ConfigBeanFile)super.clone();
        copy.m_contents = m_contents;
        return copy;
    }
}
