/*
 * Tests the tools, editors and annotation extension that a domain's plugin library supplies after
 * connecting. It also tests how command-line and file-association tools run a file. Each test
 * connects to a fresh domain, and disconnect() closes it afterwards. Blocking editors and tools
 * are run off the event thread, and their results are collected through a FutureTask or a one-slot
 * queue with ten-second limits.
 */
package com.bradetec.ma.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bradetec.ma.gui.ConsoleFixture;
import com.bradetec.ma.gui.DomainFixture;
import com.bradetec.ma.util.FileTrackerHandler;

import java.awt.Dialog;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Job 16: the tools, editors and tool extensions the domain's library names.
 */
public class LibraryToolsTest extends ConsoleFixture
{
    private DomainFixture m_domain;
    /**
     * The connected context gives access to the library; the domain fixture owns it and closes it
     * in disconnect().
     */
    private PluginContext m_context;

    @Before
    public void connect() throws Exception
    {
        m_domain = new DomainFixture("LibraryToolsTest");
        m_context = m_domain.connect();
    }

    @After
    public void disconnect() throws Exception
    {
        m_domain.close();
    }

    @Test
    public void theLibrarysToolOpensFromItsMenuItemWithTheDomainConnection() throws Exception
    {
        // The loop keeps the last item titled Domain Notes; the assertion fails if none is found.
        JMenuItem item = null;
        for (JComponent c : m_context.getLibrary().getToolsMenuItems())
        {
            if ("Domain Notes".equals(((JMenuItem) c).getText()))
                item = (JMenuItem) c;
        }
        assertNotNull("no Domain Notes in the tools menu", item);
        click(item);

        // the library entry sets CONFIGURE, so the tool is created with the connection's settings
        waitUntil("tool window shown", () -> frame("Domain Notes - Domain1") != null);
        // The tool window is closed through its default close action on the event thread, so it
        // does not stay on the desktop.
        onEdt(() -> {
            frame("Domain Notes - Domain1").doDefaultCloseAction();
            return null;
        });
    }

    @Test
    public void theLibrarysEditorsAndAnnotationExtensionAreLoadedOnConnect() throws Exception
    {
        // Each of the three extensions txt, text and log must map to the same editor class.
        MFLibraryMap library = m_context.getLibrary();
        for (String extension : new String[] { "txt", "text", "log" })
            assertEquals("domainplugins.TextFileEditor", ((EditorInfo) library.getEditorsMap().get(extension)).getClassName());

        // the extension adds the provider that edits annotations of any configuration type
        assertTrue(library.getAnnotationProvider("MF_BROKER", "100", "7.6") instanceof DefaultAnnotationProvider);
    }

    @Test
    public void theDefaultAnnotationProviderGivesTheEditedTextOnlyOnOk() throws Exception
    {
        // One provider is used for both calls: Ok returns the typed text, and Cancel returns the
        // original value "old".
        IAnnotationProvider provider = new DefaultAnnotationProvider();
        assertEquals("edited", annotate(provider, "Ok"));
        assertEquals("old", annotate(provider, "Cancel"));
    }

    @Test
    public void commandLineToolsRunWithTheFileAsLastArgumentAndFileAssociationsRunTheFile() throws Exception
    {
        // The script is created in the fixture's folder, and m_folder also supplies a subfolder
        // later.
        File script = m_folder.newFile("tool.sh");
        // The script exits with status 3, so a reported 3 shows that the script itself ran, not
        // just the shell.
        Files.write(script.toPath(), "#!/bin/sh\nexit 3\n".getBytes());
        assertTrue(script.setExecutable(true));

        // With the program /bin/sh, createInfo returns the command-line kind of tool.
        ToolInfo tool = ToolInfo.createInfo(m_context, getClass().getClassLoader(), "Shell", "Runs a script", "/bin/sh", null, false);
        assertTrue(tool instanceof CommandLineToolInfo);
        // The shell receives the script as its last argument, and its exit status comes back
        // through the handler.
        assertEquals(3, exitCode(new CommandLineToolInfo("Shell", "Runs a script", "/bin/sh", script), script));

        // with no program, the file is what runs (on systems other than Windows)
        assertEquals(3, exitCode(new FileAssociationToolInfo(script), script));

        // a path with a space reaches the tool as one argument
        File spaced = new File(m_folder.newFolder("my tools"), "tool.sh");
        Files.copy(script.toPath(), spaced.toPath());
        // The folder name "my tools" contains a space, so exit code 3 shows the path arrived as a
        // single argument.
        assertEquals(3, exitCode(new CommandLineToolInfo("Shell", "Runs a script", "/bin/sh", spaced), spaced));
    }

    /**
     * Returns the first desktop frame whose title matches exactly, or null, which makes it usable
     * as a polling condition.
     */
    private JInternalFrame frame(String title)
    {
        for (JInternalFrame frame : m_console.getDesktopPane().getAllFrames())
        {
            if (title.equals(frame.getTitle()))
                return frame;
        }
        return null;
    }

    /** Opens the provider's editor off the event thread, types into it and closes it. */
    private static String annotate(IAnnotationProvider provider, String close) throws Exception
    {
        // openAnnotationEditor blocks until its dialog closes, so it runs on its own thread. Its
        // result is read with a ten-second limit after the button is clicked.
        FutureTask<String> edit = new FutureTask<>(() -> provider.openAnnotationEditor("MF_BROKER", "100", "7.6", "old", null));
        new Thread(edit, "annotation").start();
        Dialog dialog = waitForDialog("Default Annotation Provider");
        JTextArea text = find(dialog, JTextArea.class);
        // The editor must open showing the value it was given.
        assertEquals("old", onEdt(text::getText));
        onEdt(() -> {
            text.setText("edited");
            return null;
        });
        click(button(dialog, close));
        String result = edit.get(10, TimeUnit.SECONDS);
        onEdt(() -> {
            // After the result is in, the dialog's owner window is disposed, so the next call's
            // waitForDialog does not find a leftover window.
            dialog.getOwner().dispose();
            return null;
        });
        return result;
    }

    private static int exitCode(CommandLineToolInfo tool, File file) throws Exception
    {
        // The handler reports the exit code from another thread, and the queue of capacity one
        // hands it back. poll returns null if nothing arrives within ten seconds.
        BlockingQueue<Integer> result = new ArrayBlockingQueue<>(1);
        tool.execute(new FileTrackerHandler(file)
        {
            public void fileFinished(int exitCode)
            {
                result.add(exitCode);
            }
        });
        Integer exitCode = result.poll(10, TimeUnit.SECONDS);
        assertTrue("the tool did not finish", exitCode != null);
        // The Integer is unboxed only after the null check, so a tool that never finishes fails
        // the assertion instead of throwing a NullPointerException.
        return exitCode;
    }
}
