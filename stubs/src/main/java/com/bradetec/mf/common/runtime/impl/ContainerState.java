/* Stand-in for the domain management client API (not the vendor's code): the state of a container, the host it
 * runs on and the states of its components. */
package com.bradetec.mf.common.runtime.impl;

import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IIdentity;

public class ContainerState implements IContainerState
{
    private final IIdentity m_identity;
    private final String m_host;
    private final IComponentState[] m_components;
    private short m_state;
    private long m_timestamp;

    public ContainerState(IIdentity identity, short state, long timestamp, String host, IComponentState[] components)
    {
        m_identity = identity;
        m_state = state;
        m_timestamp = timestamp;
        m_host = host;
        m_components = components;
    }

    public short getState()
    {
        return m_state;
    }

    public void setState(short state)
    {
        m_state = state;
    }

    public String getStateString()
    {
        return IComponentState.STATE_TEXT[m_state];
    }

    public IIdentity getRuntimeIdentity()
    {
        return m_identity;
    }

    public long getTimeStamp()
    {
        return m_timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        m_timestamp = timestamp;
    }

    public IComponentState[] getComponentStates()
    {
        return m_components;
    }

    public String getContainerHost()
    {
        return m_host;
    }

    public String toString()
    {
        return getStateString() + " on " + m_host;
    }
}
