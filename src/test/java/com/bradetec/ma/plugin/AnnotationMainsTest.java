/*
 * Runs the main methods of the default annotation provider's dialog and panel, and checks that
 * each one shows its annotation UI. Windows opened during a test are disposed afterwards by
 * comparing them with the windows that existed before the test.
 */
package com.bradetec.ma.plugin;

import static com.bradetec.ma.gui.ConsoleFixture.button;
import static com.bradetec.ma.gui.ConsoleFixture.click;
import static com.bradetec.ma.gui.ConsoleFixture.onEdt;
import static com.bradetec.ma.gui.ConsoleFixture.showsText;
import static com.bradetec.ma.gui.ConsoleFixture.waitForDialog;
import static com.bradetec.ma.gui.ConsoleFixture.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.After;
import org.junit.Test;

/**
 * Job 18: the small mains of the annotation provider's dialog and panel run.
 */
public class AnnotationMainsTest
{
    /**
     * Taken when the test instance is created, which JUnit does before each test, so only windows
     * opened by that test are disposed.
     */
    private final List<Window> m_before = Arrays.asList(Window.getWindows());

    /** Closes the windows the mains opened (the console's own end the JVM when closed). */
    @After
    public void closeWindows() throws Exception
    {
        // Windows are disposed on the event thread, and only those missing from the earlier
        // snapshot are closed.
        onEdt(() -> {
            for (Window window : Window.getWindows())
            {
                if (!m_before.contains(window))
                    window.dispose();
            }
            return null;
        });
    }

    @Test
    public void dialogAndPanelMainsShowTheAnnotation() throws Exception
    {
        // The dialog's main runs on its own thread, because it does not return until its dialog is
        // closed.
        Thread main = new Thread(() -> DefaultAnnotationProviderJDialog.main(new String[0]), "main");
        main.start();
        Dialog dialog = waitForDialog("Default Annotation Provider");
        assertTrue(showsText(dialog, "Initial annotation"));
        click(button(dialog, "Ok"));
        // The join waits up to ten seconds; the next assertion fails if main is still blocked
        // after clicking Ok.
        main.join(10000);
        assertFalse("main() still waiting on its dialog", main.isAlive());

        onEdt(() -> {
            // The panel's main is called on the event thread, because it builds Swing components.
            DefaultAnnotationProviderJPanel.main(new String[0]);
            return null;
        });
        waitUntil("panel shown", () -> {
            for (Frame frame : Frame.getFrames())
            {
                // A frame matches when it is showing and the first component of its content pane
                // is the panel; frames with empty content panes are skipped before index 0 is
                // read.
                if (frame.isShowing() && frame instanceof JFrame && ((JFrame) frame).getContentPane().getComponentCount() > 0
                    && ((JFrame) frame).getContentPane().getComponent(0) instanceof DefaultAnnotationProviderJPanel)
                    return true;
            }
            return false;
        });
    }
}
