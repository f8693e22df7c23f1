package com.bradetec.ma.gui.util;

import java.awt.Component;

/**
 * One entry of the ComponentTracker: a component, an ID within that component's class, and the
 * state data kept for it.
 */
public class ComponentTrackerItem
{
    private Component m_component;
    private Object m_id;
    private Object m_data;

    public ComponentTrackerItem(Component component, Object id, Object data)
    {
        // Component and ID never change after construction; only the data can be replaced.
        m_component = component;
        m_id = id;
        m_data = data;
    }

    public Component getComponent()
    {
        return m_component;
    }

    public Object getId()
    {
        return m_id;
    }

    public Object getData()
    {
        return m_data;
    }

    public void setData(Object data)
    {
        m_data = data;
    }
}
