/*
 * Exercises PreferenceManager on files opened by ConsoleFixture.openPreferences in a temporary
 * folder, reopening the same file to see what a flush wrote. Values are addressed by a dotted node
 * path and a key, every getter takes a default for an absent or unusable value, and the last
 * argument of a setter asks for a flush. The cases are a flush carrying earlier unflushed values,
 * bad and removed values, listing children and removing a branch, a full reset, and a file that
 * cannot be written.
 */
package com.bradetec.ma.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of the user preferences file that the console's settings rest on.
 */
public class PreferenceManagerTest
{
    /**
     * A fresh folder per test, so no test reads another test's preferences file.
     */
    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void aFlushWritesAllElementsAndBadOrRemovedValuesGiveTheDefault() throws Exception
    {
        File file = new File(m_folder.getRoot(), "preferences.properties");
        PreferenceManager preferences = ConsoleFixture.openPreferences(file);
        preferences.setInt("preferences.general", "timeout", 45, false);
        preferences.setString("preferences.general", "amPollFrequencySecs", "often", false);
        preferences.setString("preferences.messages", "logFilePath", "/tmp/console.log", false);
        // Only this call flushes, yet the reopened file below holds all four values: a flush
        // writes everything set so far.
        preferences.setBoolean("view", "showToolBar", false, true);

        PreferenceManager restarted = ConsoleFixture.openPreferences(file);
        assertEquals(45, restarted.getInt("preferences.general", "timeout", 30));
        // The stored text "often" is not a whole number, so getInt returns the default 60 instead
        // of failing.
        assertEquals(60, restarted.getInt("preferences.general", "amPollFrequencySecs", 60));
        assertEquals("/tmp/console.log", restarted.getString("preferences.messages", "logFilePath", null));
        assertFalse(restarted.getBoolean("view", "showToolBar", true));

        // Setting null with a flush removes the key, so the next reader gets its own default, here
        // null.
        restarted.setString("preferences.messages", "logFilePath", null, true);
        assertNull(ConsoleFixture.openPreferences(file).getString("preferences.messages", "logFilePath", null));
    }

    @Test
    public void childrenAreTheElementsDirectlyBelowAndRemoveNodeDropsOnlyThatBranch() throws Exception
    {
        PreferenceManager preferences = ConsoleFixture.openPreferences(new File(m_folder.getRoot(), "preferences.properties"));
        // Children come back sorted, not in the order they were set: Second was set before First.
        preferences.setString("connections.Second", "url", "tcp://two:2506", false);
        preferences.setString("connections.First", "url", "tcp://one:2506", false);
        // connections.First.ft lies two levels down and connectionsOld only shares the start of
        // the name, so neither may count among the children of connections.
        preferences.setString("connections.First.ft", "url", "tcp://backup:2506", false);
        preferences.setString("connectionsOld", "url", "tcp://old:2506", false);

        assertArrayEquals(new String[] { "First", "Second" }, preferences.getChildrenNames("connections"));

        // Removing connections.First must leave Second and the separate node connectionsOld in
        // place.
        preferences.removeNode("connections.First");
        assertArrayEquals(new String[] { "Second" }, preferences.getChildrenNames("connections"));
        assertEquals("tcp://old:2506", preferences.getString("connectionsOld", "url", null));
    }

    @Test
    public void resetRemovesEveryPreferenceFromTheFile() throws Exception
    {
        File file = new File(m_folder.getRoot(), "preferences.properties");
        PreferenceManager preferences = ConsoleFixture.openPreferences(file);
        preferences.setBoolean("view", "showStatusBar", false, true);

        // The reset is checked through a new reader of the file: the stored false is gone and the
        // default true comes back.
        preferences.resetUserPreferences();
        assertTrue(ConsoleFixture.openPreferences(file).getBoolean("view", "showStatusBar", true));
    }

    @Test
    public void aFileThatCannotBeWrittenKeepsTheValuesForThisRun() throws Exception
    {
        // The folder missing is never created, so the flush cannot write the file; the value must
        // still read back from this instance.
        PreferenceManager preferences = ConsoleFixture.openPreferences(new File(m_folder.getRoot(), "missing/preferences.properties"));
        preferences.setInt("preferences.general", "timeout", 45, true);
        assertEquals(45, preferences.getInt("preferences.general", "timeout", 30));
    }
}
