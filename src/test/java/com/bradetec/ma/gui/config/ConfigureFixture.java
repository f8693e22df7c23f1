package com.bradetec.ma.gui.config;

import static com.bradetec.ma.gui.ConsoleFixture.onEdt;
import static com.bradetec.ma.gui.ConsoleFixture.waitUntil;
import static org.junit.Assert.assertEquals;

import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.table.AbstractTableContentPane;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ITableContentPane;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.PluginContext;

import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * The running console (ConsoleFixture) connected to a domain stand-in of its own (DomainFixture)
 * in the workspace window Action > Connect opens, on its Configure tab.
 */
public final class ConfigureFixture extends DomainFixture
{
    public final WorkspaceWindow window;
    public final JWorkspacePanel panel;

    public ConfigureFixture(MgmtConsole console) throws Exception
    {
        super("ConfigureFixture");
        PluginContext context = connect();
        window = openWorkspaceWindow(console, context);
        panel = onEdt(window::getSelectedWorkspacePanel);
    }

    /** Selects the node of the path in the Configure tree, which shows its content pane. */
    public AbstractGUIPlugin select(String path) throws Exception
    {
        AbstractGUIPlugin node = onEdt(() -> (AbstractGUIPlugin) window.goToConfiguration(path, false));
        if (node == null)
            throw new AssertionError("no " + path + " in the Configure tree");
        settle();
        return node;
    }

    /**
     * Double-clicks the row of the path in the Configure tree, as the user opens a folder: the
     * first click selects it, which shows its content pane, the second expands it.
     */
    public void open(String path) throws Exception
    {
        AbstractGUIPlugin node = onEdt(() -> (AbstractGUIPlugin) window.goToConfiguration(path, false, false, false));
        if (node == null)
            throw new AssertionError("no " + path + " in the Configure tree");
        onEdt(() -> {
            JTree tree = panel.getTree();
            TreePath treePath = new TreePath(node.getPath());
            tree.makeVisible(treePath);
            Rectangle row = tree.getPathBounds(treePath);
            for (int count = 1; count <= 2; count++)
            {
                for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
                    tree.dispatchEvent(new MouseEvent(tree, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                        row.x + 5, row.y + 5, count, false, MouseEvent.BUTTON1));
            }
            return null;
        });
        settle();
    }

    /**
     * Waits for the tree's background expansions and the content table's loads to end, so none
     * outlives the test.
     */
    public void settle() throws Exception
    {
        waitUntil("background expansions and loads", () -> {
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            {
                for (StackTraceElement frame : stack)
                {
                    if (frame.getMethodName().equals("doExpansionImpl") || frame.getClassName().startsWith(AbstractTableContentPane.class.getName()))
                        return false;
                }
            }
            return true;
        });
    }

    /** The content table gets the focus, as when the user clicks a row. */
    public void focusTable() throws Exception
    {
        onEdt(() -> {
            panel.focusGained(new FocusEvent(table(), FocusEvent.FOCUS_GAINED));
            return null;
        });
    }

    public JTable table() throws Exception
    {
        return onEdt(() -> ((ITableContentPane) panel.getContentPane()).getTable());
    }

    /** The content table's row of that name, once the table shows it. */
    public AbstractGUIPlugin row(String name) throws Exception
    {
        AbstractGUIPlugin[] found = new AbstractGUIPlugin[1];
        waitUntil(name + " in the table", () -> {
            if (!(panel.getContentPane() instanceof ITableContentPane))
                return false;
            for (Object row : ((IModelTableModel) ((ITableContentPane) panel.getContentPane()).getTable().getModel()).getContents())
            {
                if (name.equals(row.toString()))
                    found[0] = (AbstractGUIPlugin) row;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits until the content table shows all the rows of these names, in this order, and no other;
     * fails with the rows it shows if it does not.
     */
    public void rows(String... names) throws Exception
    {
        List<String> expected = Arrays.asList(names);
        List<String> shown = new ArrayList<>();
        try
        {
            waitUntil("the rows " + expected, () -> {
                shown.clear();
                if (panel.getContentPane() instanceof ITableContentPane)
                {
                    for (Object row : ((IModelTableModel) ((ITableContentPane) panel.getContentPane()).getTable().getModel()).getContents())
                        shown.add(row.toString());
                }
                return shown.equals(expected);
            });
        }
        catch (AssertionError timedOut)
        {
            assertEquals(expected, shown);
        }
    }

    /** The text the content table shows in the row of that name, in the column of that heading. */
    public String cell(String name, String heading) throws Exception
    {
        AbstractGUIPlugin plugin = row(name);
        return onEdt(() -> {
            JTable table = table();
            int row = ((IModelTableModel) table.getModel()).getIndexOf(plugin);
            int column = table.getColumnModel().getColumnIndex(heading);
            return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText().trim();
        });
    }

    /** Closes the workspace window, which disconnects, and stops the stand-in. */
    public void close() throws Exception
    {
        try
        {
            settle();
            onEdt(() -> {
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
