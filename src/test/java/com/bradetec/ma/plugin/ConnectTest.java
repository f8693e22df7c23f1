package com.bradetec.ma.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.config.ConfigDomainFolderPlugin;
import com.bradetec.ma.gui.config.ConfigPluginFilter;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.runtime.RuntimeDomainFolderPlugin;
import com.bradetec.ma.gui.runtime.RuntimePluginFilter;

import domainserver.DomainServer;

import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Connects to the domain stand-in as Action > Connect does (DomainConnectionModel, PluginContext)
 * and reads the Configure and Manage trees through the console's own folder plug-ins.
 */
public class ConnectTest
{
    private DomainServer m_server;
    private DomainConnectionModel m_model;

    @Before
    public void startDomain() throws Exception
    {
        int port;
        try (ServerSocket socket = new ServerSocket(0))
        {
            port = socket.getLocalPort();
        }
        m_server = DomainServer.start(port, new File("stubs/domain.txt"));
        // a connection name not in the user's preferences, so only the defaults are read
        m_model = new DomainConnectionModel(PreferenceManager.getInstance(), "ConnectTest");
        m_model.setUrl("tcp://localhost:" + port);
        m_model.setUserName("Administrator");
        m_model.setPassword("Administrator");
    }

    @After
    public void stopDomain() throws Exception
    {
        try
        {
            m_model.disconnect();
        }
        finally
        {
            m_server.stop();
        }
    }

    @Test
    public void configureTreeShowsFoldersConfigurationsAndFiles() throws Exception
    {
        PluginContext context = connect();
        ConfigDomainFolderPlugin domain = new ConfigDomainFolderPlugin(context);
        domain.setFilter(new ConfigPluginFilter());
        Map<String, AbstractGUIPlugin> top = expand(domain);
        assertTrue(top.keySet().toString(), top.keySet().containsAll(Arrays.asList("Components", "Containers", "Files", "Templates")));

        Map<String, AbstractGUIPlugin> containers = expand(top.get("Containers"));
        assertEquals("[Container1, Container2]", containers.keySet().toString());
        assertTrue(containers.get("Container1") instanceof IConfigPlugin);

        Map<String, AbstractGUIPlugin> files = expand(top.get("Files"));
        assertTrue(files.get("readme.txt") instanceof IFilePlugin);
        assertTrue(files.get("lib") instanceof IFolderPlugin);
    }

    @Test
    public void manageTreeShowsContainersAndComponentsWithTheirState() throws Exception
    {
        PluginContext context = connect();
        // the agent manager connection fills its state cache on its first poll
        for (int i = 0; i < 100 && m_model.getAgentManagerConnection().getContainerStateByLogicalName("/Containers/Container1") == null; i++)
            Thread.sleep(100);

        RuntimeDomainFolderPlugin domain = new RuntimeDomainFolderPlugin(context);
        domain.setFilter(new RuntimePluginFilter());
        Map<String, AbstractGUIPlugin> containers = expand(expand(domain).get("Containers"));
        assertEquals("[Container1, Container2]", containers.keySet().toString());
        assertEquals("Online", ((AbstractRuntimePlugin)containers.get("Container1")).getState().getStateString());

        Map<String, AbstractGUIPlugin> components = expand(containers.get("Container1"));
        assertEquals("Online", ((AbstractRuntimePlugin)components.get("Broker1")).getState().getStateString());
        // Logger1 does not start with its container (AUTO_START = false in the seed)
        assertEquals("Offline", ((AbstractRuntimePlugin)components.get("Logger1")).getState().getStateString());
    }

    @Test
    public void wrongPasswordGivesTheDomainsRefusalAndNoContexts() throws Exception
    {
        m_model.setPassword("wrong");
        PluginContext context = new PluginContext(m_model);
        try
        {
            context.create();
            fail("connected with a wrong password");
        }
        catch (Exception e)
        {
            assertEquals("Invalid user name or password", e.getMessage());
        }
        assertNull(context.getConfigContext());
    }

    /** What ConnectWorker.construct does. */
    private PluginContext connect() throws Exception
    {
        PluginContext context = new PluginContext(m_model);
        context.create();
        return context;
    }

    /** Builds the node's children as JWorkspacePanel.doExpansion does and returns them by name. */
    private static Map<String, AbstractGUIPlugin> expand(AbstractGUIPlugin node) throws Exception
    {
        node.removeAllChildren();
        assertTrue(node.expand());
        // let the queued postInsert calls run before the children are read
        SwingUtilities.invokeAndWait(() -> { });
        Map<String, AbstractGUIPlugin> children = new LinkedHashMap<>();
        for (int i = 0; i < node.getChildCount(); i++)
            children.put(node.getChildAt(i).toString(), (AbstractGUIPlugin)node.getChildAt(i));
        return children;
    }
}
