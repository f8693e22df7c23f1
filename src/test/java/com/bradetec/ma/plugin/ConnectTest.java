package com.bradetec.ma.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.config.ConfigDomainFolderPlugin;
import com.bradetec.ma.gui.config.ConfigPluginFilter;
import com.bradetec.ma.gui.runtime.AbstractRuntimePlugin;
import com.bradetec.ma.gui.runtime.RuntimeDomainFolderPlugin;
import com.bradetec.ma.gui.runtime.RuntimePluginFilter;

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
    private DomainFixture m_domain;

    @Before
    public void startDomain() throws Exception
    {
        m_domain = new DomainFixture("ConnectTest");
    }

    @After
    public void stopDomain() throws Exception
    {
        m_domain.close();
    }

    @Test
    public void configureTreeShowsFoldersConfigurationsAndFiles() throws Exception
    {
        PluginContext context = m_domain.connect();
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
        PluginContext context = m_domain.connect();
        m_domain.waitForStates();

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
        m_domain.model.setPassword("wrong");
        PluginContext context = new PluginContext(m_domain.model);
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
