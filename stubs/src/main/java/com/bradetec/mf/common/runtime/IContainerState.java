/* Stand-in for the domain management client API (not the vendor's code): the state of a container and of the components it hosts. */
package com.bradetec.mf.common.runtime;

public interface IContainerState extends IState
{
    IComponentState[] getComponentStates();

    String getContainerHost();

    /** When the container or one of its components last changed (millis), 0 if never. */
    long getTimeStamp();
}
