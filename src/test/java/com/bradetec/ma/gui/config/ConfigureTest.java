package com.bradetec.ma.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.action.CutPluginAction;
import com.bradetec.ma.gui.action.DeletePluginAction;
import com.bradetec.ma.gui.action.PastePluginAction;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.mx.config.IConfigServer;

import java.awt.Dialog;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 6 and 7: the Configure tab shows a folder's folders, configurations and files; folders are
 * made, configurations cut and pasted, and a folder that is not empty is kept.
 */
public class ConfigureTest extends ConsoleFixture
{
    /**
     * A fresh fixture for each test, made before it and closed after it, even when the test fails.
     */
    private ConfigureFixture m_fixture;

    @Before
    public void connect() throws Exception
    {
        m_fixture = new ConfigureFixture(m_console);
    }

    @After
    public void close() throws Exception
    {
        m_fixture.close();
    }

    @Test
    public void theContentTableListsTheSelectedFoldersFoldersConfigurationsAndFiles() throws Exception
    {
        // each folder is double-clicked for the first time: its children are built as its table is filled
        m_fixture.open("/Components");
        m_fixture.rows("Broker1", "Broker2", "Logger1", "Logger2", "Monitor1");
        assertEquals("Broker", m_fixture.cell("Broker2", "Type"));
        // the seed keeps Broker2 at an older product version
        assertEquals("7.5", m_fixture.cell("Broker2", "Version"));

        m_fixture.open("/Containers");
        m_fixture.rows("Container1", "Container2");
        m_fixture.open("/Templates");
        m_fixture.rows("ContainerTemplate");
        m_fixture.open("/Files");
        m_fixture.rows("lib", "readme.txt");
    }

    @Test
    public void aNewFolderShowsInTheTreeAndInTheTable() throws Exception
    {
        AbstractGUIPlugin files = m_fixture.select("/Files");
        newFolder(files, "Reports");

        m_fixture.row("Reports");
        // The tree node may come later than the table row, so it is polled for rather than checked
        // once.
        waitUntil("Reports in the tree", () -> files.findChildNode("Reports") != null);
    }

    @Test
    public void aConfigurationCutAndPastedIntoTheShownFolderMovesThere() throws Exception
    {
        AbstractGUIPlugin broker = m_fixture.select("/Components/Broker1");
        // Cut runs on the event thread and finishes before the paste starts.
        onEdt(() -> {
            new CutPluginAction(broker).actionPerformed(null);
            return null;
        });
        AbstractGUIPlugin lib = m_fixture.select("/Files/lib");
        new PastePluginAction(lib).actionPerformed(null);

        // the shown folder's table gets the moved row
        m_fixture.row("Broker1");
        // This is a move, not a copy: the path exists under lib and is gone from Components.
        IConfigServer server = m_fixture.model.getConfigServer();
        assertTrue(server.pathExists("/Files/lib/Broker1"));
        assertFalse(server.pathExists("/Components/Broker1"));
    }

    @Test
    public void aFolderThatIsNotEmptyIsKept() throws Exception
    {
        AbstractGUIPlugin components = m_fixture.select("/Components");
        // Posted to the event thread rather than run here, so this thread stays free to find and
        // answer the refusal dialog.
        SwingUtilities.invokeLater(() -> new DeletePluginAction(components).actionPerformed(null));
        Dialog refusal = waitForDialog("Attention");
        assertTrue(showsText(refusal, "isn't empty"));
        click(button(refusal, "OK"));
        waitUntil("refusal closed", () -> !refusal.isShowing());
        // After the refusal, the folder's configurations are still in the store.
        assertTrue(m_fixture.model.getConfigServer().pathExists("/Components/Broker1"));
    }
}
