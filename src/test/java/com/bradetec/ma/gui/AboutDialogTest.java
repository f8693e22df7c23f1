package com.bradetec.ma.gui;

import static com.bradetec.ma.gui.ConsoleFixture.button;
import static com.bradetec.ma.gui.ConsoleFixture.click;
import static com.bradetec.ma.gui.ConsoleFixture.find;
import static com.bradetec.ma.gui.ConsoleFixture.menuItem;
import static com.bradetec.ma.gui.ConsoleFixture.onEdt;
import static com.bradetec.ma.gui.ConsoleFixture.showsText;
import static com.bradetec.ma.gui.ConsoleFixture.waitForDialog;
import static com.bradetec.ma.gui.ConsoleFixture.waitUntil;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.mf.common.Version;

import java.awt.Dialog;
import java.io.File;
import java.util.Map;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 3: Help > About.
 */
public class AboutDialogTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private MgmtConsole m_console;

    @Before
    public void start() throws Exception
    {
        m_console = ConsoleFixture.start(new File(m_folder.getRoot(), "preferences.properties"));
    }

    @After
    public void stop() throws Exception
    {
        ConsoleFixture.stop(m_console);
    }

    @Test
    public void helpAboutShowsTheVersionAndTheEnvironmentAndCloses() throws Exception
    {
        click(menuItem(m_console, "Help", "About..."));
        Dialog about = waitForDialog("About Management Console");
        assertTrue(showsText(about, "Management Console " + Version.getVersionText()));
        assertTrue(showsText(about, "Copyright"));

        // the Info tab lists the system properties
        IModelTableModel properties = (IModelTableModel) find(about, JTable.class).getModel();
        assertTrue(onEdt(() -> {
            for (int row = 0; row < properties.getRowCount(); row++)
            {
                Map.Entry entry = (Map.Entry) properties.getRowModel(row);
                if ("java.version".equals(entry.getKey()))
                    return System.getProperty("java.version").equals(entry.getValue());
            }
            return false;
        }));

        click(button(about, "Close"));
        waitUntil("about closed", () -> !about.isDisplayable());
    }
}
