/* Stand-in for the domain management client API (not the vendor's code): the runtime identity of a
 * container or of a component hosted by one, named "Domain.Container" or "Domain.Container:ID=Component". */
package com.bradetec.mf.common.runtime;

import java.io.Serializable;

public interface IIdentity extends Serializable
{
    String getCanonicalName();

    String getDomainName();

    String getContainerName();

    /** The configuration the runtime was started from, or null. */
    ConfigIdentity getConfigIdentity();

    /** Storage name and type of a configuration. */
    final class ConfigIdentity implements Serializable
    {
        private final String m_name;
        private final String m_type;

        public ConfigIdentity(String name, String type)
        {
            m_name = name;
            m_type = type;
        }

        public String getName()
        {
            return m_name;
        }

        public String getType()
        {
            return m_type;
        }
    }
}
