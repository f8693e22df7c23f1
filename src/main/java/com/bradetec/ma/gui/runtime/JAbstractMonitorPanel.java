/*
 * Base for the Swing panels that JMonitorDialog creates through newInstance and shows as tabs.
 * Subclasses therefore need a public no-argument constructor. They supply a tab title, icon and
 * monitor id, set up and tear down in maInitialize and maCleanup, and rebind to a plugin in
 * changeModel.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.plugin.IMonitorPlugin;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.Icon;
import javax.swing.JPanel;

abstract public class JAbstractMonitorPanel extends JPanel
{
    public JAbstractMonitorPanel()
    {
        super(new BorderLayout());
    }
    public JAbstractMonitorPanel(final LayoutManager layout)
    {
        super(layout);
    }
    abstract public void maInitialize();
    abstract public void maCleanup();
    
    abstract public String getTabTitle();
    abstract public Icon getIcon();
    abstract public String getMonitorId();
    
    abstract public void changeModel(IMonitorPlugin plugin);
}
