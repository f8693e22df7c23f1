package com.bradetec.ma.gui.domain;

import java.util.EventListener;

/**
 * Told by the AgentManagerConnection when a container or component changes state.
 */
public interface StateChangeListener extends EventListener
{
    /**
     * The event's component name ("AGENT" or otherwise) tells a container change from a component
     * change.
     */
    public void domainStateChanged(StateChangeEvent event);

} // end interface StateChangeListener
