/* Stand-in for the domain management client API (not the vendor's code): the state of a component, with its last error. */
package com.bradetec.mf.common.runtime.impl;

import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IIdentity;

public class ComponentState implements IComponentState
{
    private final IIdentity m_identity;
    private short m_state;
    private String m_lastError;
    private int m_lastErrorLevel;

    public ComponentState(IIdentity identity, short state, String lastError, int lastErrorLevel)
    {
        m_identity = identity;
        m_state = state;
        m_lastError = lastError;
        m_lastErrorLevel = lastErrorLevel;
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
        return STATE_TEXT[m_state];
    }

    public IIdentity getRuntimeIdentity()
    {
        return m_identity;
    }

    public void setLastErrorDescription(String description)
    {
        m_lastError = description;
    }

    public void setLastErrorLevel(int level)
    {
        m_lastErrorLevel = level;
    }

    public String toString()
    {
        return getStateString() + (m_lastErrorLevel == 0 ? "" : " (error " + m_lastErrorLevel + ": " + m_lastError + ")");
    }
}
