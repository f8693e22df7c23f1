/*
 * Checks MessageTableModel against the Messages preferences, which it reads as messages arrive:
 * the cap on rows kept and the optional log file. Before each test the preferences are pointed at
 * a file in a temporary folder, and they are restored afterwards.
 */
package com.bradetec.ma.gui.messagelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.PreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The message viewer's rules from the Messages preferences: how many messages it keeps, and the
 * log file.
 */
public class MessageTableModelTest
{
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    private PreferenceManager m_preferences;

    @Before
    public void usePreferences() throws Exception
    {
        m_preferences = ConsoleFixture.usePreferences(new File(m_folder.getRoot(), "preferences.properties"));
    }

    @After
    public void restorePreferences() throws Exception
    {
        ConsoleFixture.restorePreferences();
    }

    @Test
    public void keepsTheNewestMessagesUpToTheNumberShownReadForEachMessage() throws Exception
    {
        // With a cap of 3, five messages leave messages 3 to 5, with the oldest at row 0.
        m_preferences.setInt("preferences.messages", "logScreenShowLast", 3, false);
        MessageTableModel model = new MessageTableModel();
        for (int i = 1; i <= 5; i++)
            model.addMessage(2, null, "message " + i, null);
        assertEquals(3, model.getRowCount());
        assertEquals("message 3", ((MessageRowModel) model.getRowModel(0)).getMessage());

        // Lowering the cap takes effect on the next message: three rows become two, messages 5 and
        // 6.
        m_preferences.setInt("preferences.messages", "logScreenShowLast", 2, false);
        model.addMessage(2, null, "message 6", null);
        assertEquals(2, model.getRowCount());
        assertEquals("message 5", ((MessageRowModel) model.getRowModel(0)).getMessage());
    }

    @Test
    public void writesEachMessageToTheLogFileWhenAsked() throws Exception
    {
        File log = new File(m_folder.getRoot(), "console.log");
        MessageTableModel model = new MessageTableModel();
        // Added while logging is off, so it must not reach the file.
        model.addMessage(2, null, "before", null);

        m_preferences.setBoolean("preferences.messages", "logFile", true, false);
        m_preferences.setString("preferences.messages", "logFilePath", log.getPath(), false);
        model.addMessage(3, "Domain1", "Disk nearly full", null);

        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(1, lines.size());
        // Severity 3 is written as Warning, followed by the domain and the text, all tab-separated
        // and ending in a run of digits.
        assertTrue(lines.get(0), lines.get(0).matches("Warning\tDomain1\tDisk nearly full\t\\d+"));
    }
}
