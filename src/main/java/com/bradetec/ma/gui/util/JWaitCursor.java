/*
 * Puts a wait cursor on a component and shows one shared transparent overlay as the glass pane of
 * its frame or dialog. Until release is called, the overlay swallows mouse clicks and key presses
 * for that window. The overlay is a single static instance, and both the constructor and release
 * lock on it. A caller builds the object before slow work and calls release afterwards. An
 * instance made while the component already shows the wait cursor takes no ownership, so only the
 * outer instance restores the cursor.
 */
package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Shows a wait cursor on a component and blocks mouse and key input
 * to its window through a glass pane until released.
 */

public class JWaitCursor 
{

    /**
     * Holds the cursor the component had before the wait cursor was set, and release puts it back.
     */
    protected Cursor m_cursor;
    protected Component m_component;
    /**
     * True only for an instance that installed the wait cursor, because release does nothing
     * otherwise and nested instances leave the outer one in control.
     */
    protected boolean            m_bOwnCursor = false;

    /**
     * Shared by all instances, so installing it on another window's glass pane moves it there,
     * since a Swing component has only one parent.
     */
    private static GlassOverlay m_glass = new GlassOverlay();

    /**
    * Saves current cursor and sets the wait cursor on specified container
    * 
    * @param p_component the parent to which a wait cursor is to be set.
    */
    
    public JWaitCursor(Component p_component) 
    {
        if (p_component != null)
        {
            synchronized(m_glass) 
            {
                // Skips everything if the wait cursor already shows, for example from an outer
                // JWaitCursor on the same component.
                if (!p_component.getCursor().equals(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR))) 
                {
                    m_component = p_component;
                    if(m_component instanceof JFrame)
                    {
                        ((JFrame) m_component).setGlassPane(m_glass);
                    }
                    else if(m_component instanceof JDialog)
                    {
                        ((JDialog) m_component).setGlassPane(m_glass);
                    } 
                    else
                    {
                        // For an inner component the overlay goes on the enclosing frame, and
                        // otherwise on the enclosing dialog. With neither, no glass pane is
                        // installed but the overlay and cursor calls below still run.
                        JFrame jframe = Helper.getJFrame(m_component);
                        if(jframe != null) 
                        {
                            jframe.setGlassPane(m_glass);
                        }
                        else
                        {
                            JDialog jdialog = Helper.getJDialog(m_component);
                            if(jdialog != null)
                            {
                                jdialog.setGlassPane(m_glass);
                            }
                        }
                        
                    }
                    
                    m_glass.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    m_glass.setVisible(true);
                    
                    // Saved before the next line replaces it, and the check above ensures it is
                    // never the wait cursor.
                    m_cursor = m_component.getCursor();
                    m_component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
                    m_bOwnCursor = true;
                }
            }
        }
    }

    /**
    * Restores current cursor of container to pre-wait cursor status only
    * if it is thus previously set by this.
    */
    public void release() 
    {
        if (m_component != null)
        {
            // force this into a sync block
            synchronized(m_glass) {
                if (m_bOwnCursor == true) 
                {
                    m_component.setCursor(m_cursor);
                    
                    // The overlay also gets the restored cursor before it is hidden.
                    m_glass.setCursor(m_cursor);
                    m_glass.setVisible(false);
                    
                    // Clearing these makes a second release call do nothing.
                    m_component = null;
                    m_cursor = null;
                    m_bOwnCursor = false;
                }
            }
        }
    }


    static class GlassOverlay extends javax.swing.JPanel implements java.awt.event.AWTEventListener 
    {
        /**
         * Window whose key events are consumed, looked up only while still null on the first show.
         */
        java.awt.Window myParentWindow = null;

        public GlassOverlay()
        {
            setOpaque(false);
            // an empty listener makes the glass pane swallow mouse events
            addMouseListener(new java.awt.event.MouseAdapter() {});
        }

        public void setVisible(boolean visible)
        {
            if (visible)
            {
                if (myParentWindow == null)
                {
                    myParentWindow = javax.swing.SwingUtilities.windowForComponent(this);
                }
                // Key events are global AWT events, so a toolkit listener is registered while the
                // overlay is visible and removed when it is hidden.
                java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(this, java.awt.AWTEvent.KEY_EVENT_MASK);
            }
            else
            {
                java.awt.Toolkit.getDefaultToolkit().removeAWTEventListener(this);
            }
            super.setVisible(visible);
        }

        public void eventDispatched(java.awt.AWTEvent e)
        {
            // Consumes only key events whose source lies in myParentWindow, so keys in other
            // windows pass through.
            if (e instanceof java.awt.event.KeyEvent &&
                e.getSource() instanceof java.awt.Component &&
                javax.swing.SwingUtilities.windowForComponent((java.awt.Component)e.getSource()) == myParentWindow)
            {
                ((java.awt.event.KeyEvent)e).consume();
            }
        }

    }

}
