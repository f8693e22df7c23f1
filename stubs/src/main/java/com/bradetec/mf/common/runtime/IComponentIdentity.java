/* Stand-in for the domain management client API (not the vendor's code): the identity of a component
 * (the container's agent is the component "AGENT"). */
package com.bradetec.mf.common.runtime;

public interface IComponentIdentity extends IIdentity
{
    /** Length of the ":ID=" that separates container and component in a canonical name. */
    int DELIMITED_ID_PREFIX_LENGTH = 4;

    String getComponentName();
}
