/* Stand-in for the domain management client API (not the vendor's code): the source of an attribute's value. */
package com.bradetec.mx.config.impl;

import com.bradetec.mx.config.IAttributeMetaData;

public class AttributeMetaData implements IAttributeMetaData
{
    public static final AttributeMetaData FROM_BEAN = new AttributeMetaData(0);
    public static final AttributeMetaData FROM_PROTOTYPE = new AttributeMetaData(1);
    public static final AttributeMetaData FROM_TYPE = new AttributeMetaData(2);

    private final int m_source;

    private AttributeMetaData(int source)
    {
        m_source = source;
    }

    public boolean isFromConfigBean()
    {
        return m_source == 0;
    }

    public boolean isFromPrototype()
    {
        return m_source == 1;
    }

    public boolean isFromConfigType()
    {
        return m_source == 2;
    }
}
