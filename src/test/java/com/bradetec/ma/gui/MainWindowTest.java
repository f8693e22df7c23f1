/*
 * Drives the main window through its menus and checks the components themselves: the titles and
 * order of the menu bar, the tool bar, status bar and desktop showing at start, View toggles that
 * persist across a restart on the same preferences file, the bounds the Window commands give two
 * internal frames, and the confirmation Exit asks. Swing state is read through onEdt, and effects
 * of a click are polled with waitUntil rather than asserted at once. The restart test assigns the
 * new console back to m_console so that its later lines address the restarted window.
 */
package com.bradetec.ma.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JMenu;

import org.junit.Test;

/**
 * Job 1: the main window as MgmtConsole.main starts it; View, Window and Action > Exit.
 */
public class MainWindowTest extends ConsoleFixture
{
    @Test
    public void startShowsMenusBarsAndDesktopAndViewHidesTheBarsUntilShownAgain() throws Exception
    {
        // Each menu bar component is cast to JMenu, so any other kind of component on the bar
        // would fail the test with a ClassCastException.
        List<String> menus = onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (Component menu : m_console.getJMenuBar().getComponents())
                names.add(((JMenu) menu).getText());
            return names;
        });
        // Lists compare element by element, so the same menus in another order also fail.
        assertEquals(Arrays.asList("Action", "Edit", "View", "Tools", "Window", "Help"), menus);
        assertTrue(onEdt(() -> m_console.getToolBar().isShowing() && m_console.getStatusBar().isShowing()
            && m_console.getDesktopPane().isShowing()));

        // isVisible is polled here, not isShowing: the bar's own flag must go false, whatever its
        // ancestors do.
        click(menuItem(m_console, "View", "Status Bar"));
        waitUntil("status bar hidden", () -> !m_console.getStatusBar().isVisible());
        click(menuItem(m_console, "View", "Tool Bar"));
        waitUntil("tool bar hidden", () -> !m_console.getToolBar().isVisible());

        // the next start keeps them hidden
        ConsoleFixture.stop(m_console);
        // Starting again on the same m_preferences is what makes this a persistence check; the
        // hidden state must come from the stored setting.
        m_console = ConsoleFixture.start(m_preferences);
        assertFalse(onEdt(() -> m_console.getStatusBar().isVisible() || m_console.getToolBar().isVisible()));
        // The check mark of the View item must follow the stored setting too, not only the bar.
        assertFalse(onEdt(() -> menuItem(m_console, "View", "Status Bar").isSelected()));

        // One more toggle from the hidden state must show the bar again, now checked with
        // isShowing.
        click(menuItem(m_console, "View", "Status Bar"));
        waitUntil("status bar shown", () -> m_console.getStatusBar().isShowing());
    }

    @Test
    public void windowMenuCascadesTilesAndActivatesTheDesktopsWindows() throws Exception
    {
        JInternalFrame first = new JInternalFrame("First", true, true, true, true);
        JInternalFrame second = new JInternalFrame("Second", true, true, true, true);
        // Both frames are shown and the size of the desktop's parent is read in one onEdt call;
        // that size is the area the expected bounds below divide.
        Dimension view = onEdt(() -> {
            m_console.showInternalFrame(first, true);
            m_console.showInternalFrame(second, true);
            return m_console.getDesktopPane().getParent().getSize();
        });
        int w = view.width;
        int h = view.height;

        // Cascade gives each frame three quarters of the area each way, the second offset by 24
        // pixels; for an 800 by 600 area that is (0,0,600,450) and (24,24,600,450).
        click(menuItem(m_console, "Window", "Cascade"));
        waitUntil("cascaded", () -> bounds(first, second).equals(set(
            new Rectangle(0, 0, w * 3 / 4, h * 3 / 4), new Rectangle(24, 24, w * 3 / 4, h * 3 / 4))));

        // Rows of full width and half height; with integer division a height of 601 expects
        // (0,0,w,300) and (0,300,w,300).
        click(menuItem(m_console, "Window", "Tile Horizontally"));
        waitUntil("tiled in rows", () -> bounds(first, second).equals(set(
            new Rectangle(0, 0, w, h / 2), new Rectangle(0, h / 2, w, h / 2))));

        // The same split along the width: two columns of w / 2 side by side.
        click(menuItem(m_console, "Window", "Tile Vertically"));
        waitUntil("tiled in columns", () -> bounds(first, second).equals(set(
            new Rectangle(0, 0, w / 2, h), new Rectangle(w / 2, 0, w / 2, h))));

        // The Window menu also lists each internal frame by its title; choosing one must select
        // that frame.
        click(menuItem(m_console, "Window", "First"));
        waitUntil("first window active", first::isSelected);
    }

    @Test
    public void exitAsksFirstAndClosesTheConsoleOnlyOnYes() throws Exception
    {
        click(menuItem(m_console, "Action", "Exit"));
        Dialog question = waitForDialog("Exit Application");
        click(button(question, "No"));
        waitUntil("question closed", () -> !question.isShowing());
        assertTrue(m_console.isShowing());

        // After Yes the console must become not displayable, which means its window was disposed
        // rather than only hidden.
        click(menuItem(m_console, "Action", "Exit"));
        click(button(waitForDialog("Exit Application"), "Yes"));
        waitUntil("console closed", () -> !m_console.isDisplayable());
    }

    /**
     * Bounds compare as sets, so the checks hold whichever frame the command places first.
     */
    private static Set<Rectangle> bounds(JInternalFrame a, JInternalFrame b)
    {
        return set(a.getBounds(), b.getBounds());
    }

    /**
     * Two equal rectangles would collapse into a one-element set, which never equals the
     * two-element sets expected above.
     */
    private static Set<Rectangle> set(Rectangle a, Rectangle b)
    {
        return new HashSet<>(Arrays.asList(a, b));
    }
}
