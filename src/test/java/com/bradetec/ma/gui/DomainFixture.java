package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.plugin.PluginContext;

import domainserver.DomainServer;

import java.io.File;
import java.net.ServerSocket;

import javax.swing.JInternalFrame;

/**
 * A domain stand-in of the test's own on a free loopback port, and the connection to it as the
 * connect dialog fills it in; connect() connects as Action > Connect does.
 */
public class DomainFixture
{
    public final DomainServer server;
    public final DomainConnectionModel model;

    /**
     * @param name a connection name not in the preferences, so only the defaults are read
     */
    public DomainFixture(String name) throws Exception
    {
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        server = DomainServer.start(port, new File("stubs/domain.txt"));
        model = new DomainConnectionModel(PreferenceManager.getInstance(), name);
        model.setUrl("tcp://localhost:" + port);
        model.setUserName("Administrator");
        model.setPassword("Administrator");
    }

    /** What ConnectWorker.construct does. */
    public PluginContext connect() throws Exception
    {
        PluginContext context = new PluginContext(model);
        context.create();
        return context;
    }

    /** The workspace window that Action > Connect opens on the connection. */
    public static WorkspaceWindow openWorkspaceWindow(MgmtConsole console, PluginContext context) throws Exception
    {
        return ConsoleFixture.onEdt(() -> {
            console.launchWorkspaceWindow(context);
            for (JInternalFrame frame : console.getDesktopPane().getAllFrames())
            {
                if (frame instanceof WorkspaceWindow)
                    return (WorkspaceWindow) frame;
            }
            throw new AssertionError("no workspace window");
        });
    }

    /** The agent manager connection fills its state cache on its first poll. */
    public void waitForStates() throws Exception
    {
        for (int i = 0; i < 100 && model.getAgentManagerConnection().getContainerStateByLogicalName("/Containers/Container1") == null; i++)
            Thread.sleep(100);
    }

    public void close() throws Exception
    {
        try
        {
            model.disconnect();
        }
        finally
        {
            server.stop();
        }
    }
}
