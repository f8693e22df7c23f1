/* Stand-in for the domain management client API (not the vendor's code): the state of a container that another container starts. */
package com.bradetec.mf.common.runtime;

public interface IChildContainerState extends IState
{
}
