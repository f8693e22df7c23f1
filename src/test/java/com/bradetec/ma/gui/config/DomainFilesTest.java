/*
 * Drives the console's configure views through their Swing dialogs to check domain files. A local
 * file is imported under /Files, edited in the internal-frame editor and read back from the config
 * server, and a container's class path gains a file picked in the domain chooser. Each test gets a
 * fresh ConfigureFixture in connect() and closes it in close(). Dialogs that block are opened with
 * invokeLater and then found by title, and results are polled for with waitUntil rather than read
 * once.
 */
package com.bradetec.ma.gui.config;

import static org.junit.Assert.assertEquals;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.action.PropSheetAction;
import com.bradetec.ma.gui.file.ImportFileAction;
import com.bradetec.ma.gui.file.OpenFileAction;
import com.bradetec.ma.gui.table.PluginSizeTableCellRenderer;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigBeanFile;

import java.awt.Dialog;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 10: a local file imported into a folder of the domain, opened in the editor the library
 * names for its extension and saved back; a container's class path extended with a file chosen in
 * the domain file chooser.
 */
public class DomainFilesTest extends ConsoleFixture
{
    /**
     * Built before each test and closed after it; both helpers at the end read the config server
     * through its model.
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
    public void anImportedFileOpensInItsEditorAndIsSavedBack() throws Exception
    {
        // The file lives in the fixture's temporary folder, and its single line is what the editor
        // must show later.
        File local = m_folder.newFile("notes.txt");
        Files.write(local.toPath(), "first line".getBytes(StandardCharsets.UTF_8));
        AbstractGUIPlugin files = m_fixture.select("/Files");
        // Queued on the event thread because the import action shows a modal file chooser, which
        // would otherwise block this thread until it closed.
        SwingUtilities.invokeLater(() -> new ImportFileAction(files).actionPerformed(null));
        JFileChooser chooser = find(waitForDialog("Select Import File"), JFileChooser.class);
        // Selecting and approving on the event thread does what the chooser's approve button does
        // and ends the modal dialog.
        onEdt(() -> {
            chooser.setSelectedFiles(new File[] { local });
            chooser.approveSelection();
            return null;
        });

        AbstractGUIPlugin notes = m_fixture.row("notes.txt");
        new OpenFileAction(notes).actionPerformed(null);
        // A one-element array lets the polling lambda hand the frame it finds back to the test.
        JInternalFrame[] editor = new JInternalFrame[1];
        waitUntil("editor shown", () -> {
            for (JInternalFrame frame : m_console.getDesktopPane().getAllFrames())
            {
                // Frames are matched by title, which is the file's path in the domain rather than
                // its local name.
                if ("/Files/notes.txt".equals(frame.getTitle()))
                    editor[0] = frame;
            }
            return editor[0] != null;
        });
        JTextArea text = find(editor[0], JTextArea.class);
        assertEquals("first line", onEdt(text::getText));
        onEdt(() -> {
            text.setText("second line");
            return null;
        });
        click(button(editor[0], "Save"));

        // The save is checked in the config server, not in the editor, by polling until the stored
        // bytes decode to the new text.
        waitUntil("saved", () -> "second line".equals(contents("/Files/notes.txt")));
        onEdt(() -> {
            // The test disposes the editor itself, since close() does not touch it.
            editor[0].dispose();
            return null;
        });
    }

    @Test
    public void theSizeColumnGroupsSizesOfAThousandKilobytesAndMore() throws Exception
    {
        // 1536 × 1024 bytes formats as "1,536 KB" and 1025 × 1024 as "1,025 KB", so from a
        // thousand kilobytes up the value stays in kilobytes with a grouping separator.
        assertEquals("1,536 KB", PluginSizeTableCellRenderer.formatSize(Long.valueOf(1536 * 1024)));
        assertEquals("1,025 KB", PluginSizeTableCellRenderer.formatSize(Long.valueOf(1025 * 1024)));
    }

    @Test
    public void aFileChosenInTheDomainFileChooserIsAddedToTheContainersClassPath() throws Exception
    {
        AbstractGUIPlugin container = m_fixture.select("/Containers/Container1");
        // Queued for the same reason as the import, because the property sheet is a modal dialog.
        SwingUtilities.invokeLater(() -> new PropSheetAction(container).actionPerformed(null));
        Dialog sheet = waitForDialog("Edit Container Properties");
        JRowTable classpath = find(sheet, JRowTable.class);
        // Row 0 already holds a jar, so the chosen entry must be appended after it.
        assertEquals("sonicfs:///Files/lib/extensions.jar", onEdt(() -> classpath.getModel().getValueAt(0, 0)));

        click(button(sheet, "Add..."));
        Dialog entry = waitForDialog("Add Classpath Entry");
        click(button(entry, "Browse..."));
        Dialog chooser = waitForDialog("Choose Archives");
        JTree domain = find(chooser, JTree.class);
        onEdt(() -> {
            // The dialog is titled for archives, so the filter is set to *.* to let readme.txt, a
            // text file, be listed.
            find(chooser, JComboBox.class).setSelectedItem("*.*");
            return null;
        });
        waitUntil("readme.txt chosen", () -> {
            // The whole scan is retried until one row is selected. Expanding /Files adds its
            // children as new rows, and readme.txt is picked up in the same pass or a later one.
            domain.expandRow(0);
            for (int row = 0; row < domain.getRowCount(); row++)
            {
                String name = domain.getPathForRow(row).getLastPathComponent().toString();
                // the chooser's nodes go by their paths
                if (name.equals("/Files"))
                    domain.expandRow(row);
                if (name.equals("/Files/readme.txt"))
                    domain.setSelectionRow(row);
            }
            return domain.getSelectionCount() == 1;
        });
        click(button(chooser, "OK"));
        // The test waits for the chooser to close before reading the Path field it filled.
        waitUntil("chooser closed", () -> !chooser.isShowing());
        assertEquals("sonicfs:///Files/readme.txt", onEdt(() -> field(entry, "Path").getText()));
        click(button(entry, "OK"));
        waitUntil("entry closed", () -> !entry.isShowing());
        click(button(sheet, "OK"));

        // The stored attribute joins the entries with ';', with the old entry first.
        waitUntil("class path stored", () -> "sonicfs:///Files/lib/extensions.jar;sonicfs:///Files/readme.txt"
            .equals(attribute("/Containers/Container1", "CLASSPATH")));
    }

    /**
     * Reads one attribute of the config bean at the path from the config server. Any failure
     * becomes an AssertionError, so the helper needs no throws clause inside polling lambdas.
     */
    private Object attribute(String path, String name)
    {
        try
        {
            return ((IConfigBean) m_fixture.model.getConfigServer().loadConfigElement(path)).getAttribute(name);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads a file's whole stored contents as UTF-8 and closes the stream through
     * try-with-resources; failures become AssertionError as in attribute().
     */
    private String contents(String path)
    {
        try (InputStream in = ((IConfigBeanFile) m_fixture.model.getConfigServer().loadConfigElement(path)).getContents())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
