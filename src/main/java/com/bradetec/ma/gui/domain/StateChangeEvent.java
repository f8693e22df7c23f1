package com.bradetec.ma.gui.domain;

import com.bradetec.mf.common.runtime.IState;

import java.util.EventObject;

/**
 * State change of a container, or of a component in it. The component name "AGENT" stands for
 * the container itself.
 */
public class StateChangeEvent extends EventObject
{
    /**
     * Holds either a state value or an operation code such as OPERATION_LOAD; both share this one
     * field.
     */
    private short m_operation;
    private String m_containerConfigName;
    private String m_componentName;
    private IState m_state;

    /**
     * @param source the AgentManagerConnection
     * @param operation the new state, or an operation such as AgentManagerConnection.OPERATION_LOAD
     * @param containerConfigName logical configuration name of the container
     * @param componentName component name, or "AGENT" for the container
     * @param state the new state of the container or component
     */
    public StateChangeEvent(Object source, short operation, String containerConfigName, String componentName, IState state)
    {
        // The source is the connection that fired the event; EventObject rejects a null source
        // with IllegalArgumentException.
        super(source);
        m_operation = operation;
        m_containerConfigName = containerConfigName;
        m_componentName = componentName;
        m_state = state;
    }

    public short getOperation()
    {
        return m_operation;
    }

    public String getContainerConfigName()
    {
        return m_containerConfigName;
    }

    public String getComponentName()
    {
        // Returns "AGENT" when the event concerns the container itself rather than one of its
        // components.
        return m_componentName;
    }

    public IState getState()
    {
        return m_state;
    }

} // end class StateChangeEvent
