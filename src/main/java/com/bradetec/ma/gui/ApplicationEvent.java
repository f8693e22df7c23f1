/*
 * Event that tells listeners which application-wide condition occurred, as a kind code:
 * SHUTTING_DOWN (1) or MEMORY_LOW (2), read back through getKind.
 */
package com.bradetec.ma.gui;

import java.util.EventObject;

/**
 * Application event
 */
public class ApplicationEvent extends EventObject
{
    public static final int SHUTTING_DOWN = 1;
    public static final int MEMORY_LOW = 2;

    private int m_kind; 
    
    public ApplicationEvent(Object source, int kind)
    {
        super(source);
        m_kind = kind;
    }

    public int getKind()
    {
        return m_kind;
    }
    
} // end class ApplicationEvent
