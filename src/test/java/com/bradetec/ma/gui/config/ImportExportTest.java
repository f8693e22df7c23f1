/*
 * Checks the export and import of configurations through the console's actions and file choosers.
 * One Broker1 configuration is exported to a temporary folder, edited on disk and imported back,
 * and the Tools menu dumps the whole directory to an XML file. The modal actions are started with
 * invokeLater, and choose() answers their chooser by its title. Outcomes are polled for on disk or
 * in the config server.
 */
package com.bradetec.ma.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.action.ExportPluginAction;
import com.bradetec.ma.gui.action.ImportPluginAction;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.IConfigBean;

import java.awt.Component;
import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 9: configurations exported to a folder and imported back; Tools > Export Directory Service
 * writes the whole directory to a file.
 */
public class ImportExportTest extends ConsoleFixture
{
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
    public void theChosenConfigurationIsExportedToAFolderAndImportedBack() throws Exception
    {
        AbstractGUIPlugin components = m_fixture.select("/Components");
        AbstractGUIPlugin broker = m_fixture.row("Broker1");
        onEdt(() -> {
            // The row is looked up by the broker plug-in and selected on the event thread, then
            // the table gets focus, as a user clicking the row would leave it.
            int row = ((IModelTableModel) m_fixture.table().getModel()).getIndexOf(broker);
            m_fixture.table().setRowSelectionInterval(row, row);
            return null;
        });
        m_fixture.focusTable();
        File folder = m_folder.newFolder("export");
        // Queued so that the modal location chooser does not block the test thread.
        SwingUtilities.invokeLater(() -> new ExportPluginAction(broker).actionPerformed(null));
        choose("Select Export Location", folder);

        // The export keeps the folder layout: the configuration lands in a Components subfolder,
        // under its own name with a .cfg suffix.
        File exported = new File(folder, "Components/Broker1.cfg");
        waitUntil("Broker1 exported", exported::isFile);
        // the other configurations of the folder stay out
        assertEquals(1, new File(folder, "Components").list().length);
        String text = new String(Files.readAllBytes(exported.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("PORT = 2507"));
        // The port is changed in the file so that the import can be seen to take effect.
        Files.write(exported.toPath(), text.replace("PORT = 2507", "PORT = 2600").getBytes(StandardCharsets.UTF_8));

        SwingUtilities.invokeLater(() -> new ImportPluginAction((IConfigPlugin) components).actionPerformed(null));
        choose("Select Import Path", exported);
        // The import asks for confirmation, and Yes is what applies it.
        click(button(waitForDialog("Import Configurations"), "Yes"));
        // PORT is read back as an Integer, so 2600 is compared boxed rather than as text.
        waitUntil("PORT imported", () -> Integer.valueOf(2600).equals(port()));
    }

    @Test
    public void toolsExportWritesTheWholeDirectoryToAFile() throws Exception
    {
        JMenu export = (JMenu) menuItem(m_console, "Tools", "Export Directory Service");
        // The submenu's items are searched on the event thread, and a missing item fails the test
        // at once.
        JMenuItem toFile = onEdt(() -> {
            for (Component item : export.getMenuComponents())
            {
                if (item instanceof JMenuItem && "To a File...".equals(((JMenuItem) item).getText()))
                    return (JMenuItem) item;
            }
            throw new AssertionError("no To a File...");
        });
        // The file does not exist yet; the chooser is given the path to write to.
        File file = new File(m_folder.getRoot(), "dump.xml");
        click(toFile);
        choose("Export Directory Service Configuration", file);

        // Polled because the dump appears after the chooser closes. Both a configuration path and
        // a file path must appear in it.
        waitUntil("dump written", () -> file.length() > 0);
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("/Components/Broker1"));
        assertTrue(xml.contains("/Files/readme.txt"));
    }

    /** Chooses the file in the file chooser of the dialog of that title, as the approve button does. */
    private static void choose(String title, File file) throws Exception
    {
        // The dialog is found by its title, and its chooser is approved on the event thread, which
        // ends the modal dialog.
        Dialog dialog = waitForDialog(title);
        JFileChooser chooser = find(dialog, JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Reads Broker1's PORT attribute from the config server and turns any failure into an
     * AssertionError, so it can be used inside waitUntil.
     */
    private Object port()
    {
        try
        {
            return ((IConfigBean) m_fixture.model.getConfigServer().loadConfigElement("/Components/Broker1")).getAttribute("PORT");
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }
}
