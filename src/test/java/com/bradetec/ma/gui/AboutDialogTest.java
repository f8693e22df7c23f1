package com.bradetec.ma.gui;

import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.mf.common.Version;

import java.awt.Dialog;
import java.util.Map;

import javax.swing.JTable;

import org.junit.Test;

/**
 * Job 3: Help > About.
 */
public class AboutDialogTest extends ConsoleFixture
{
    @Test
    public void helpAboutShowsTheVersionAndTheEnvironmentAndCloses() throws Exception
    {
        click(menuItem(m_console, "Help", "About..."));
        Dialog about = waitForDialog("About Management Console");
        assertTrue(showsText(about, "Management Console " + Version.getVersionText()));
        assertTrue(showsText(about, "Copyright"));

        // the Info tab lists the system properties
        IModelTableModel properties = (IModelTableModel) find(about, JTable.class).getModel();
        // The row scan runs on the event thread because the table model is Swing state; it passes
        // only if a java.version row exists and its value matches this JVM's property.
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
        // The click runs later on the event thread, so the test polls until the dialog is
        // disposed, failing after the fixture's timeout.
        waitUntil("about closed", () -> !about.isDisplayable());
    }
}
