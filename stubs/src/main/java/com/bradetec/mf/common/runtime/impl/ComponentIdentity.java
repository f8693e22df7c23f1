/* Stand-in for the domain management client API (not the vendor's code): the identity of a component. */
package com.bradetec.mf.common.runtime.impl;

import com.bradetec.mf.common.runtime.IComponentIdentity;

public class ComponentIdentity extends ContainerIdentity implements IComponentIdentity
{
    public ComponentIdentity(CanonicalName name, ConfigIdentity config)
    {
        super(name, config);
    }

    public String getComponentName()
    {
        return m_name.getComponentName();
    }
}
