/*
 * Checks the developer workspace panel, which shows the domain's store as a tree of folder and
 * element plug-ins, and checks the deletion of those folders through a transacted config server
 * connection. A DomainFixture of its own supplies the PluginContext. The panel is built on the
 * event thread and disposed there in close() before the domain closes. expand() reloads a folder's
 * children, and children() maps them by plug-in name.
 */
package com.bradetec.ma.gui.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.PluginContext;
import com.bradetec.mx.config.IConfigServer;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 17: the Developer tab (developer mode) shows the domain's store as folders and files.
 */
public class DeveloperWorkspaceTest extends ConsoleFixture
{
    private DomainFixture m_domain;
    private PluginContext m_context;
    /**
     * Set only by the test that builds the panel, so close() checks it for null.
     */
    private JDevWorkspacePanel m_panel;

    @Before
    public void connect() throws Exception
    {
        m_domain = new DomainFixture("DeveloperWorkspaceTest");
        m_context = m_domain.connect();
    }

    @After
    public void close() throws Exception
    {
        try
        {
            if (m_panel != null)
            {
                onEdt(() -> {
                    m_panel.dispose();
                    return null;
                });
            }
        }
        finally
        {
            // This is in finally so the domain closes even when disposing the panel fails.
            m_domain.close();
        }
    }

    @Test
    public void developerTreeShowsTheStoresFoldersAndFiles() throws Exception
    {
        // what WorkspaceWindow does with its panels in developer mode
        m_panel = onEdt(() -> {
            JDevWorkspacePanel panel = new JDevWorkspacePanel();
            panel.initialize(m_context);
            return panel;
        });
        // The tree model's root is itself a plug-in, named File Objects.
        AbstractGUIPlugin root = (AbstractGUIPlugin) m_panel.getTree().getModel().getRoot();
        assertEquals("File Objects", root.getPluginName());
        Map<String, AbstractGUIPlugin> top = children(root);
        assertTrue(top.keySet().toString(), top.get("Files") instanceof DevFolderPlugin);
        // _MFDomain is an element, while Files is a folder.
        assertTrue(top.keySet().toString(), top.get("_MFDomain") instanceof DevElementPlugin);

        Map<String, AbstractGUIPlugin> files = children(expand(top.get("Files")));
        assertTrue(files.get("lib") instanceof DevFolderPlugin);
        assertTrue(files.keySet().toString(), files.containsKey("readme.txt"));
    }

    @Test
    public void aFolderIsDeletedWithItsFilesButNotWhenItHoldsConfigurations() throws Exception
    {
        // A root folder plug-in with no parent, expanded without any panel.
        Map<String, AbstractGUIPlugin> top = children(expand(new DevFolderPlugin(m_context, null, null)));
        IConfigServer store = m_domain.model.getConfigServer();

        // The refused delete runs in its own transaction, which is never committed.
        IConfigServer transaction = store.connectTransacted();
        try
        {
            top.get("Components").deletePlugin(transaction);
            // fail() throws AssertionError, which is an Error, so the catch below does not swallow
            // it.
            fail("deleted a folder holding configurations");
        }
        catch (Exception e)
        {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Folder contain configuration"));
        }
        // Components still has entries after the refused delete.
        assertFalse(store.list("/Components").isEmpty());

        transaction = store.connectTransacted();
        top.get("Files").deletePlugin(transaction);
        // Once committed, deleting Files takes readme.txt with it.
        transaction.commit();
        assertFalse(store.pathExists("/Files"));
        assertFalse(store.pathExists("/Files/readme.txt"));
    }

    private static AbstractGUIPlugin expand(AbstractGUIPlugin folder) throws Exception
    {
        // The children are removed first, so the ones counted afterwards are only those this
        // expansion adds.
        folder.removeAllChildren();
        assertTrue(folder.expand());
        // An empty task run with invokeAndWait returns only after the work already queued on the
        // event thread has run.
        SwingUtilities.invokeAndWait(() -> { });
        return folder;
    }

    private static Map<String, AbstractGUIPlugin> children(AbstractGUIPlugin folder)
    {
        // Keeps the order of the tree; if a name repeats, the later child replaces the earlier one
        // under that key.
        Map<String, AbstractGUIPlugin> children = new LinkedHashMap<>();
        for (int i = 0; i < folder.getChildCount(); i++)
            children.put(((AbstractGUIPlugin) folder.getChildAt(i)).getPluginName(), (AbstractGUIPlugin) folder.getChildAt(i));
        return children;
    }
}
