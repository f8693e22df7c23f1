package com.bradetec.ma.gui.runtime;

import static com.bradetec.ma.gui.ConsoleFixture.onEdt;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.JWorkspaceRuntimePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.PluginContext;

import domainserver.DomainServer;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JInternalFrame;

/**
 * The console (ConsoleFixture) connected, as the other connecting tests do, to a domain stand-in of
 * its own, with the Manage tab's tree (JWorkspaceRuntimePanel) on the connection.
 */
public final class RuntimeFixture
{
    public final MgmtConsole console;
    public final DomainServer server;
    public final DomainConnectionModel model;
    public final JWorkspaceRuntimePanel panel;

    public RuntimeFixture(File folder) throws Exception
    {
        console = ConsoleFixture.start(new File(folder, "preferences.properties"));
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        server = DomainServer.start(port, new File("stubs/domain.txt"));
        model = new DomainConnectionModel(PreferenceManager.getInstance(), "RuntimeFixture");
        model.setUrl("tcp://localhost:" + port);
        model.setUserName("Administrator");
        model.setPassword("Administrator");
        PluginContext context = new PluginContext(model);
        context.create();
        // the agent manager connection fills its state cache on its first poll
        for (int i = 0; i < 100 && model.getAgentManagerConnection().getContainerStateByLogicalName("/Containers/Container1") == null; i++)
            Thread.sleep(100);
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

    /** Shows the frame on the console's desktop, as the monitor panels show their watch windows. */
    public void show(JInternalFrame frame) throws Exception
    {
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
                panel.dispose();
                return null;
            });
            model.disconnect();
        }
        finally
        {
            server.stop();
            ConsoleFixture.stop(console);
        }
    }
}
