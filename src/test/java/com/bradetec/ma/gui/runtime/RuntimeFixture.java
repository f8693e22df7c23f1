package com.bradetec.ma.gui.runtime;

import static com.bradetec.ma.gui.ConsoleFixture.onEdt;

import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.JWorkspaceRuntimePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.PluginContext;

/**
 * The running console (ConsoleFixture) connected to a domain stand-in of its own (DomainFixture),
 * with the Manage tab's tree (JWorkspaceRuntimePanel) on the connection.
 */
public final class RuntimeFixture extends DomainFixture
{
    public final MgmtConsole console;
    public final JWorkspaceRuntimePanel panel;

    private JMAInternalFrame m_shown;

    /**
     * Connects and waits for the domain's states before the panel exists, so the tree is
     * initialized only after waitForStates has returned.
     */
    public RuntimeFixture(MgmtConsole console) throws Exception
    {
        super("RuntimeFixture");
        this.console = console;
        PluginContext context = connect();
        waitForStates();
        // The Swing panel is created and initialized on the event thread.
        panel = onEdt(() -> {
            JWorkspaceRuntimePanel runtime = new JWorkspaceRuntimePanel();
            runtime.initialize(context);
            return runtime;
        });
    }

    /**
     * The Manage tree's plug-in at the path, e.g. "/Containers/Container1/Broker1", its parents
     * expanded as a user opens them.
     */
    public AbstractRuntimePlugin plugin(String path) throws Exception
    {
        // The path must start with "/", which substring(1) drops: "/Containers/Container1/Broker1"
        // is looked up as Containers, Container1, then Broker1.
        AbstractGUIPlugin node = (AbstractGUIPlugin) panel.getTree().getModel().getRoot();
        for (String name : path.substring(1).split("/"))
        {
            // Each level is expanded before its children are searched, as a user opens it.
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
        // The last node must be a runtime plug-in, or this cast fails.
        return (AbstractRuntimePlugin) node;
    }

    /**
     * Shows the frame on the console's desktop, as the monitor panels show their watch windows;
     * close() closes it.
     */
    public void show(JMAInternalFrame frame) throws Exception
    {
        // Only the last frame shown is kept, so close() disposes that one alone.
        m_shown = frame;
        onEdt(() -> {
            console.showInternalFrame(frame, true);
            return null;
        });
    }

    public void close() throws Exception
    {
        // super.close() runs in finally, so the domain is closed even if disposing on the event
        // thread throws.
        try
        {
            onEdt(() -> {
                // closed without asking, as its workspace window closes it
                if (m_shown != null)
                    m_shown.dispose(false);
                panel.dispose();
                return null;
            });
        }
        finally
        {
            super.close();
        }
    }
}
