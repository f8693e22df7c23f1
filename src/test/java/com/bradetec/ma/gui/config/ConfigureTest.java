/*
 * Drives the console's Configure tab against a domain server that each test's ConfigureFixture
 * starts on a free loopback port and connects to through a new workspace window. Tests reach
 * folders with the fixture's select and open, act through the same plug-in actions the menus use
 * (cut, paste, rename, delete), and then poll with waitUntil, because tree expansions and table
 * loads run in the background. Results are checked in the Swing views, meaning table rows,
 * rendered cells and visible tree rows, and on the config server through pathExists. Each test
 * connects afresh and closes in its @After, so no moved or new folder carries over to the next
 * test.
 */
package com.bradetec.ma.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.action.CutPluginAction;
import com.bradetec.ma.gui.action.DeletePluginAction;
import com.bradetec.ma.gui.action.PastePluginAction;
import com.bradetec.ma.gui.action.RenamePluginAction;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.mx.config.IConfigServer;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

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
     * Built before each test and closed after it; it holds the workspace window, its Configure
     * panel, the connection model and the server.
     */
    private ConfigureFixture m_fixture;

    @Before
    public void connect() throws Exception
    {
        // Connects, opens the workspace window and takes its selected panel, so the tree and table
        // are ready before any test runs.
        m_fixture = new ConfigureFixture(m_console);
    }

    @After
    public void close() throws Exception
    {
        // Waits for background expansions and loads, disposes the window, which disconnects, and
        // stops the server even if the disposal throws.
        m_fixture.close();
    }

    @Test
    public void theContentTableListsTheSelectedFoldersFoldersConfigurationsAndFiles() throws Exception
    {
        // each folder is double-clicked for the first time: its children are built as its table is filled
        m_fixture.open("/Components");
        // Passes only when the table shows exactly these names in this order; on timeout it fails
        // with the rows actually shown.
        m_fixture.rows("Broker1", "Broker2", "Logger1", "Logger2", "Monitor1");
        // Reads the text the column's renderer puts in its label, so this checks what the user
        // sees, not the raw model value.
        assertEquals("Broker", m_fixture.cell("Broker2", "Type"));
        // the seed keeps Broker2 at an older product version
        assertEquals("7.5", m_fixture.cell("Broker2", "Version"));

        // Each open moves the selection, so the table is refilled with that folder's children and
        // the previous rows must not linger.
        m_fixture.open("/Containers");
        m_fixture.rows("Container1", "Container2");
        m_fixture.open("/Templates");
        m_fixture.rows("ContainerTemplate");
        m_fixture.open("/Files");
        // The table lists the file readme.txt beside the folder lib, whereas the tree shows only
        // folders.
        m_fixture.rows("lib", "readme.txt");
    }

    @Test
    public void aNewFolderShowsInTheTreeAndInTheTable() throws Exception
    {
        AbstractGUIPlugin files = m_fixture.select("/Files");
        newFolder(files, "Reports");

        // Polls until the shown folder's table picks up the new row.
        m_fixture.row("Reports");
        // The tree node may appear after the table row, so it is polled separately.
        waitUntil("Reports in the tree", () -> files.findChildNode("Reports") != null);
    }

    @Test
    public void aConfigurationCutAndPastedIntoTheShownFolderMovesThere() throws Exception
    {
        AbstractGUIPlugin broker = m_fixture.select("/Components/Broker1");
        // The cut runs on the event thread and completes before the target folder is selected, so
        // the paste finds the cut already recorded.
        onEdt(() -> {
            new CutPluginAction(broker).actionPerformed(null);
            return null;
        });
        AbstractGUIPlugin lib = m_fixture.select("/Files/lib");
        new PastePluginAction(lib).actionPerformed(null);

        // the shown folder's table gets the moved row
        m_fixture.row("Broker1");
        IConfigServer server = m_fixture.model.getConfigServer();
        // Both checks together prove a move rather than a copy: the new path exists and the old
        // one is gone.
        assertTrue(server.pathExists("/Files/lib/Broker1"));
        assertFalse(server.pathExists("/Components/Broker1"));
    }

    @Test
    public void aFolderAfterAFileIsShownInTheTreeWhereItIsWhenRenamedAndMovedAwayAndBack() throws Exception
    {
        // the tree hides files: in /Files, the folder made comes after readme.txt
        m_fixture.open("/Files");
        AbstractGUIPlugin files = m_fixture.select("/Files");
        newFolder(files, "Reports");
        waitUntil("Reports in the tree", () -> files.findChildNode("Reports") != null);
        AbstractGUIPlugin reports = (AbstractGUIPlugin) files.findChildNode("Reports");
        // On the server Reports follows readme.txt, but the tree skips the file, so among shown
        // children it is second after lib.
        assertEquals(List.of("lib", "Reports"), treeRows(files));
        TreeModel model = m_fixture.panel.getTree().getModel();
        // Maps the node to its tree-model index and back; an index counted over all children,
        // hidden file included, would return a different node or none.
        assertSame(reports, onEdt(() -> model.getChild(files, model.getIndexOfChild(files, reports))));

        // Run later on the event thread rather than through onEdt, so the test thread is free to
        // find and fill the Rename dialog while it is up.
        SwingUtilities.invokeLater(() -> new RenamePluginAction(reports).actionPerformed(null));
        Dialog rename = waitForDialog("Rename");
        onEdt(() -> {
            field(rename, "Name").setText("Yearly Reports");
            return null;
        });
        click(button(rename, "OK"));
        // Passes only when the name has changed and the row's bounds are at least the renderer's
        // preferred width for "Yearly Reports"; a row that kept the shorter width of "Reports"
        // would clip the new label.
        waitUntil("the renamed row as wide as its new name", () -> {
            JTree tree = m_fixture.panel.getTree();
            TreePath path = new TreePath(reports.getPath());
            Component label = tree.getCellRenderer().getTreeCellRendererComponent(tree, reports, false, false, true, tree.getRowForPath(path), false);
            return "Yearly Reports".equals(reports.toString()) && tree.getPathBounds(path).width >= label.getPreferredSize().width;
        });

        onEdt(() -> {
            new CutPluginAction(reports).actionPerformed(null);
            return null;
        });
        new PastePluginAction(m_fixture.select("/Components")).actionPerformed(null);
        // The paste lands asynchronously, so the node's parent is polled; settle then lets the
        // tree's expansions finish before its rows are read.
        waitUntil("Yearly Reports moved", () -> reports.getParent() != files);
        m_fixture.settle();
        // With the folder gone, only lib remains under /Files.
        assertEquals(List.of("lib"), treeRows(files));

        onEdt(() -> {
            new CutPluginAction(reports).actionPerformed(null);
            return null;
        });
        new PastePluginAction(m_fixture.select("/Files")).actionPerformed(null);
        waitUntil("Yearly Reports back", () -> reports.getParent() == files);
        m_fixture.settle();
        // Back in /Files, the renamed folder is shown after lib again, not dropped or misplaced by
        // the hidden file.
        assertEquals(List.of("lib", "Yearly Reports"), treeRows(files));
    }

    /** The names of the rows the Configure tree shows right under the folder. */
    private List<String> treeRows(AbstractGUIPlugin folder) throws Exception
    {
        // Only rows currently visible are counted, so a collapsed folder yields an empty list;
        // parents are compared by identity.
        return onEdt(() -> {
            JTree tree = m_fixture.panel.getTree();
            List<String> rows = new ArrayList<>();
            for (int row = 0; row < tree.getRowCount(); row++)
            {
                TreePath path = tree.getPathForRow(row);
                // The root path has no parent, hence the null check before comparing.
                if (path.getParentPath() != null && path.getParentPath().getLastPathComponent() == folder)
                    rows.add(path.getLastPathComponent().toString());
            }
            return rows;
        });
    }

    @Test
    public void aFolderThatIsNotEmptyIsKept() throws Exception
    {
        AbstractGUIPlugin components = m_fixture.select("/Components");
        // Run later for the same reason as the rename: the refusal dialog must be answered from
        // the test thread.
        SwingUtilities.invokeLater(() -> new DeletePluginAction(components).actionPerformed(null));
        Dialog refusal = waitForDialog("Attention");
        assertTrue(showsText(refusal, "isn't empty"));
        click(button(refusal, "OK"));
        waitUntil("refusal closed", () -> !refusal.isShowing());
        // After the refusal the server still has the folder's content, so nothing was deleted.
        assertTrue(m_fixture.model.getConfigServer().pathExists("/Components/Broker1"));
    }
}
