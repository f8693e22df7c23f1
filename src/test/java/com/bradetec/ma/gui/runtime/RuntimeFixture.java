package com.bradetec.ma.gui.runtime;

import static com.bradetec.ma.gui.ConsoleFixture.find;
import static com.bradetec.ma.gui.ConsoleFixture.onEdt;

import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.JWorkspaceRuntimePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.PluginContext;

import javax.swing.JTabbedPane;

/**
 * The running console (ConsoleFixture) connected to a domain stand-in of its own (DomainFixture),
 * with the Manage tab's tree (JWorkspaceRuntimePanel) of the workspace window Action > Connect opens.
 */
public final class RuntimeFixture extends DomainFixture
{
    public final MgmtConsole console;
    public final WorkspaceWindow window;
    public final JWorkspaceRuntimePanel panel;

    private JMAInternalFrame m_shown;

    public RuntimeFixture(MgmtConsole console) throws Exception
    {
        super("RuntimeFixture");
        this.console = console;
        PluginContext context = connect();
        waitForStates();
        window = openWorkspaceWindow(console, context);
        JTabbedPane tabs = find(window, JTabbedPane.class);
        // the user clicks the Manage tab
        panel = onEdt(() -> {
            tabs.setSelectedIndex(tabs.indexOfTab(JWorkspaceRuntimePanel.PANEL_NAME));
            return (JWorkspaceRuntimePanel) window.getSelectedWorkspacePanel();
        });
    }

    /**
     * The Manage tree's plug-in at the path, e.g. "/Containers/Container1/Broker1", its parents
     * expanded as a user opens them.
     */
    public AbstractRuntimePlugin plugin(String path) throws Exception
    {
        AbstractGUIPlugin node = (AbstractGUIPlugin) panel.getTree().getModel().getRoot();
        for (String name : path.substring(1).split("/"))
        {
            panel.doExpansion(node, false, false, false);
            AbstractGUIPlugin parent = node;
            node = onEdt(() -> {
                for (int i = 0; i < parent.getChildCount(); i++)
                {
                    if (name.equals(parent.getChildAt(i).toString()))
                        return (AbstractGUIPlugin) parent.getChildAt(i);
                }
                throw new AssertionError("no " + name + " in " + parent);
            });
        }
        return (AbstractRuntimePlugin) node;
    }

    /**
     * Shows the frame on the console's desktop, as the monitor panels show their watch windows;
     * close() closes it.
     */
    public void show(JMAInternalFrame frame) throws Exception
    {
        m_shown = frame;
        onEdt(() -> {
            console.showInternalFrame(frame, true);
            return null;
        });
    }

    public void close() throws Exception
    {
        try
        {
            onEdt(() -> {
                // closed without asking, as its workspace window closes it
                if (m_shown != null)
                    m_shown.dispose(false);
                // closing the workspace window disconnects
                window.dispose(false);
                return null;
            });
        }
        finally
        {
            server.stop();
        }
    }
}
