/*
 * Drives Tools > Preferences through its labelled fields and buttons. Values saved with OK must
 * come back in the dialog after the console restarts on the same preferences file, while an
 * invalid entry makes OK show an Input Error, keep the dialog open and write nothing.
 * openPreferences opens the dialog, assertRefused answers the error, and setText changes a field
 * through onEdt.
 */
package com.bradetec.ma.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import javax.swing.JTextField;

import org.junit.Test;

/**
 * Job 4: Tools > Preferences edits the user preferences and keeps them across restarts.
 */
public class PreferencesTest extends ConsoleFixture
{
    @Test
    public void preferencesSavedWithOkAreThereAfterARestart() throws Exception
    {
        Dialog dialog = openPreferences();
        // Both fields change before one OK, so a single save must carry both across the restart.
        setText(field(dialog, "Recent connections"), "5");
        setText(field(dialog, "Messages shown"), "3");
        click(button(dialog, "OK"));
        waitUntil("preferences closed", () -> !dialog.isShowing());

        // Restarting on the same m_preferences and reopening the dialog shows only what the save
        // wrote to the file.
        ConsoleFixture.stop(m_console);
        m_console = ConsoleFixture.start(m_preferences);
        Dialog again = openPreferences();
        assertEquals("5", onEdt(() -> field(again, "Recent connections").getText()));
        assertEquals("3", onEdt(() -> field(again, "Messages shown").getText()));
        click(button(again, "Cancel"));
        waitUntil("preferences closed", () -> !again.isShowing());
    }

    @Test
    public void okRefusesAnInvalidValueOrALogFileWithoutAPathAndSavesNothing() throws Exception
    {
        Dialog dialog = openPreferences();
        // 0 is below the minimum of 1, so OK must refuse it.
        setText(field(dialog, "Request timeout"), "0");
        click(button(dialog, "OK"));
        assertRefused("Request timeout must be a whole number of at least 1.");

        // A valid timeout goes back first, so the next refusal can come only from the log file box
        // checked with no path given.
        setText(field(dialog, "Request timeout"), "45");
        onEdt(() -> {
            button(dialog, "Write messages to a log file").setSelected(true);
            return null;
        });
        click(button(dialog, "OK"));
        assertRefused("Enter the log file");

        assertTrue(dialog.isShowing());
        click(button(dialog, "Cancel"));
        waitUntil("preferences closed", () -> !dialog.isShowing());
        // A fresh reader of the file shows that the refused OKs and the Cancel wrote neither the
        // timeout nor the log file setting.
        PreferenceManager saved = ConsoleFixture.openPreferences(m_preferences);
        assertNull(saved.getString("preferences.general", "timeout", null));
        assertNull(saved.getString("preferences.messages", "logFile", null));
    }

    private Dialog openPreferences() throws Exception
    {
        click(menuItem(m_console, "Tools", "Preferences..."));
        return waitForDialog("Preferences");
    }

    /**
     * Waits for the Input Error, checks its text and closes it, so the caller continues with the
     * Preferences dialog in front again.
     */
    private static void assertRefused(String message) throws Exception
    {
        Dialog error = waitForDialog("Input Error");
        assertTrue(showsText(error, message));
        click(button(error, "OK"));
        waitUntil("error closed", () -> !error.isShowing());
    }

    private static void setText(JTextField field, String text) throws Exception
    {
        onEdt(() -> {
            field.setText(text);
            return null;
        });
    }
}
