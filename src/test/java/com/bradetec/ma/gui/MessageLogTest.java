/*
 * Checks View > Message Log against messages logged through Helper and notices sent through
 * notifyMessage: each logged message becomes a row whose type number follows its level, a double
 * click opens its details, and the table's popup clears the selected row or, after a Yes, every
 * row. Notices are also read back from the status bar's label. Rows are found by their message
 * text with rowOf, so the checks do not depend on the row order or on what else the log holds.
 */
package com.bradetec.ma.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.messagelog.MessageRowModel;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.util.Helper;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Job 2: View > Message Log lists what the console logged; details; clear selected and all.
 */
public class MessageLogTest extends ConsoleFixture
{
    @Test
    public void messageLogListsTheConsolesMessagesShowsDetailsAndClears() throws Exception
    {
        // Both are logged before the log window opens, so the table must list earlier messages,
        // not only ones that arrive while it shows.
        Helper.logWarningMessage("Disk nearly full");
        Helper.logInfoMessage("Domain refreshed");

        click(menuItem(m_console, "View", "Message Log"));
        // getMessageLog can still be null just after the click; the null check keeps the poll from
        // throwing until the window exists.
        waitUntil("message log shown", () -> m_console.getMessageLog() != null && m_console.getMessageLog().isShowing());
        JTable table = find(m_console.getMessageLog(), JTable.class);
        IModelTableModel model = (IModelTableModel) table.getModel();
        int row = rowOf(model, "Disk nearly full");
        // A warning is type 3; the second test pins an error to 4, info to 2 and a level 1 notice
        // to 1.
        assertEquals(3, ((MessageRowModel) model.getRowModel(row)).getTypeInteger().intValue());

        // a double click on the row shows its details (later, as the dialog is modal)
        Rectangle cell = onEdt(() -> table.getCellRect(row, 1, true));
        // The event carries a click count of 2 at five pixels inside the cell in column 1 of the
        // warning's row.
        SwingUtilities.invokeLater(() -> table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 2, false, MouseEvent.BUTTON1)));
        Dialog details = waitForDialog("Message Details");
        assertTrue(showsText(details, "Disk nearly full"));
        assertTrue(showsText(details, "Warning"));
        click(button(details, "Close"));
        waitUntil("details closed", () -> !details.isShowing());

        // Only the warning's row is selected, so Clear Selected has exactly one row to remove.
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            return null;
        });
        click(popupItem(table, "Clear Selected"));
        // The row must leave the model itself, while the info message stays listed and nothing
        // remains selected.
        waitUntil("row cleared", () -> rowOf(model, "Disk nearly full") == -1);
        assertTrue(rowOf(model, "Domain refreshed") >= 0);
        assertEquals(0, (int) onEdt(table::getSelectedRowCount));

        // Clear All asks first; the model must be empty only after the Yes.
        click(popupItem(table, "Clear All"));
        click(button(waitForDialog("Clear Messages"), "Yes"));
        waitUntil("log cleared", () -> model.getRowCount() == 0);
    }

    @Test
    public void logLevelsGiveMessageTypesAndStatusNoticesGoToTheStatusBar() throws Exception
    {
        click(menuItem(m_console, "View", "Message Log"));
        waitUntil("message log shown", () -> m_console.getMessageLog() != null && m_console.getMessageLog().isShowing());
        IModelTableModel model = (IModelTableModel) find(m_console.getMessageLog(), JTable.class).getModel();
        // The first JLabel found in the status bar is the one the notices are read from.
        JLabel status = find(m_console.getStatusBar(), JLabel.class);

        Helper.logErrorMessage("Save failed");
        Helper.logInfoMessage("Saved");
        // A config-level record goes through the same logger but must not become a row, as the -1
        // below checks.
        Helper.getLogger().config("Not for the user");
        // A level 1 notice shows in the status bar and is logged with type 1; a level 0 notice
        // changes only the status bar text.
        m_console.notifyMessage(1, "Connecting", false);
        waitUntil("status notice", () -> "Connecting".equals(status.getText()));
        m_console.notifyMessage(0, "Counting", false);
        waitUntil("status only notice", () -> "Counting".equals(status.getText()));

        // All five checks run in one onEdt call once both notices have reached the status bar.
        onEdt(() -> {
            assertEquals(4, type(model, "Save failed"));
            assertEquals(2, type(model, "Saved"));
            assertEquals(1, type(model, "Connecting"));
            assertEquals(-1, rowOf(model, "Not for the user"));
            assertEquals(-1, rowOf(model, "Counting"));
            return null;
        });
    }

    /**
     * Expects the message to be listed; if it is not, rowOf gives -1 and getRowModel is asked for
     * row -1.
     */
    private static int type(IModelTableModel model, String message)
    {
        return ((MessageRowModel) model.getRowModel(rowOf(model, message))).getTypeInteger().intValue();
    }

    /**
     * Linear search on the exact message text; returns the first matching row, or -1 when none
     * matches, including on an empty model.
     */
    private static int rowOf(IModelTableModel model, String message)
    {
        for (int row = 0; row < model.getRowCount(); row++)
        {
            if (message.equals(((MessageRowModel) model.getRowModel(row)).getMessage()))
                return row;
        }
        return -1;
    }
}
