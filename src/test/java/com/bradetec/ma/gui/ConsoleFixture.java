package com.bradetec.ma.gui;

import com.bradetec.ma.gui.action.CreateFolderAction;
import com.bradetec.ma.plugin.IPlugin;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the console as main() does, on a preferences file of the test's own, and drives it as a
 * user would: menus, pop-up menus, buttons and the dialogs they open. A test class that extends it
 * has the console started so for each test, and closed after.
 */
public abstract class ConsoleFixture
{
    /**
     * Milliseconds that each wait in this fixture, and the join on main(), allow before failing.
     */
    private static final long TIMEOUT = 10000;

    /**
     * The instance in place before the first usePreferences call; null while no test file is in
     * use.
     */
    private static PreferenceManager s_userPreferences;

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    protected File m_preferences;
    protected MgmtConsole m_console;

    @Before
    public void startConsole() throws Exception
    {
        m_preferences = new File(m_folder.getRoot(), "preferences.properties");
        m_console = start(m_preferences);
    }

    @After
    public void stopConsole() throws Exception
    {
        stop(m_console);
    }

    /**
     * Makes PreferenceManager.getInstance() read and write the file, so tests leave the user's own
     * preferences alone; restorePreferences() puts the previous instance back.
     */
    public static PreferenceManager usePreferences(File file) throws Exception
    {
        PreferenceManager preferences = openPreferences(file);
        PreferenceManager previous = (PreferenceManager) setStatic(PreferenceManager.class, "m_instance", preferences);
        // Only the first swap records the user's instance, so repeated calls before
        // restorePreferences still put the original back.
        if (s_userPreferences == null)
            s_userPreferences = previous;
        return preferences;
    }

    /**
     * A fresh PreferenceManager on the file, as the console has after a restart.
     */
    public static PreferenceManager openPreferences(File file) throws Exception
    {
        Constructor constructor = PreferenceManager.class.getDeclaredConstructor(File.class);
        constructor.setAccessible(true);
        return (PreferenceManager) constructor.newInstance(file);
    }

    public static void restorePreferences() throws Exception
    {
        // Without an earlier usePreferences this sets the instance to null.
        setStatic(PreferenceManager.class, "m_instance", s_userPreferences);
        s_userPreferences = null;
    }

    /**
     * Runs MgmtConsole.main and, like a user who does not connect yet, cancels the connect dialog
     * that the main window opens.
     */
    public static MgmtConsole start(File preferencesFile) throws Exception
    {
        usePreferences(preferencesFile);
        // Cleared before each start, as after each stop, so no console of an earlier test is left
        // in the field.
        setStatic(MgmtConsole.class, "m_gui", null);

        // main() runs off the test thread, which must stay free to cancel the connect dialog
        // main() waits on.
        Thread main = new Thread(() -> MgmtConsole.main(new String[0]), "main");
        main.start();
        click(button(waitForDialog("Connect to Domain"), "Cancel"));
        // Waits at most TIMEOUT; the assertion then fails if main() has not returned.
        main.join(TIMEOUT);
        assertTrue("main() still running", !main.isAlive());

        // JMAFrame ends the JVM once its window has closed; the tests' JVM goes on
        MgmtConsole console = MgmtConsole.getMgmtConsole();
        // Without this listener, dispose() in stop would end the JVM running the tests.
        console.removeWindowListener(console);
        return console;
    }

    /**
     * Closes the console and the windows it owns.
     */
    public static void stop(MgmtConsole console) throws Exception
    {
        // A null console, as when start failed, still gets the statics reset.
        if (console != null)
        {
            onEdt(() -> {
                console.dispose();
                return null;
            });
        }
        setStatic(MgmtConsole.class, "m_gui", null);
        restorePreferences();
    }

    /**
     * Opens the menu, so it builds its items as when the user opens it, and returns the item.
     */
    public static JMenuItem menuItem(JFrame frame, String menuText, String itemText) throws Exception
    {
        return onEdt(() -> {
            for (Component c : frame.getJMenuBar().getComponents())
            {
                if (c instanceof JMenu && menuText.equals(((JMenu) c).getText()))
                {
                    JMenu menu = (JMenu) c;
                    // Deselected right away, so no menu stays open for the next lookup.
                    menu.setSelected(true);
                    menu.setSelected(false);
                    for (Component item : menu.getMenuComponents())
                    {
                        if (item instanceof JMenuItem && itemText.equals(((JMenuItem) item).getText()))
                            return (JMenuItem) item;
                    }
                    throw new AssertionError("no item " + itemText + " in menu " + menuText);
                }
            }
            throw new AssertionError("no menu " + menuText);
        });
    }

    /**
     * Right-clicks the table's first selected row and returns the item of the pop-up menu shown.
     */
    public static JMenuItem popupItem(JTable table, String itemText) throws Exception
    {
        onEdt(() -> {
            // With nothing selected, row 0 is right-clicked.
            int row = Math.max(table.getSelectedRow(), 0);
            Rectangle cell = table.getCellRect(row, 0, true);
            // popupTrigger is true, so listeners that open the pop-up on release react as to a
            // real right-click.
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                0, cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
            return null;
        });
        // A separate event-thread task, run after the click has been handled, reads the selected
        // menu path.
        return onEdt(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            assertTrue("no pop-up menu shown", path.length > 0 && path[0] instanceof JPopupMenu);
            for (Component item : ((JPopupMenu) path[0]).getComponents())
            {
                if (item instanceof JMenuItem && itemText.equals(((JMenuItem) item).getText()))
                    return (JMenuItem) item;
            }
            throw new AssertionError("no pop-up item " + itemText);
        });
    }

    /**
     * Clicks the button later on the event thread, so a modal dialog it opens does not block the
     * test.
     */
    public static void click(AbstractButton button)
    {
        // Checked before the click is queued, so a disabled button fails the test rather than the
        // click being lost.
        assertTrue(button.getText() + " is disabled", button.isEnabled());
        SwingUtilities.invokeLater(button::doClick);
    }

    /** New > Folder... on the folder's node: the New Folder dialog, named, OK. */
    public static void newFolder(IPlugin folder, String name) throws Exception
    {
        SwingUtilities.invokeLater(() -> new CreateFolderAction(folder).actionPerformed(null));
        Dialog dialog = waitForDialog("New Folder");
        onEdt(() -> {
            field(dialog, "Name").setText(name);
            return null;
        });
        click(button(dialog, "OK"));
    }

    public static Dialog waitForDialog(String title) throws Exception
    {
        AtomicReference<Dialog> found = new AtomicReference<>();
        waitUntil("dialog " + title, () -> {
            for (Window window : Window.getWindows())
            {
                // Only a showing dialog counts, so a disposed one with the same title left from an
                // earlier test is skipped.
                if (window instanceof Dialog && window.isShowing() && title.equals(((Dialog) window).getTitle()))
                {
                    found.set((Dialog) window);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static void waitUntil(String what, BooleanSupplier condition) throws Exception
    {
        // The deadline is checked only after a false result, so the condition is always tried at
        // least once.
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!onEdt(condition::getAsBoolean))
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            // Polls every 20 ms; a 10000 ms TIMEOUT allows about 500 tries.
            Thread.sleep(20);
        }
    }

    public static AbstractButton button(Container container, String text) throws Exception
    {
        return onEdt(() -> {
            for (Component c : components(container))
            {
                if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                    return (AbstractButton) c;
            }
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * The text field in the row of the label (JPartitionPanel adds the colon to row labels).
     */
    public static JTextField field(Container container, String label) throws Exception
    {
        return onEdt(() -> {
            // The first text field after the label in depth-first order is taken, so a label
            // without its own field yields the next row's field.
            boolean afterLabel = false;
            for (Component c : components(container))
            {
                if (c instanceof JLabel && (label + ":").equals(((JLabel) c).getText()))
                    afterLabel = true;
                else if (afterLabel && c instanceof JTextField)
                    return (JTextField) c;
            }
            throw new AssertionError("no field " + label);
        });
    }

    public static <T extends Component> T find(Container container, Class<T> type) throws Exception
    {
        return onEdt(() -> {
            for (Component c : components(container))
            {
                if (type.isInstance(c))
                    return type.cast(c);
            }
            throw new AssertionError("no " + type.getSimpleName());
        });
    }

    /**
     * Whether any label or text component below the container shows the text.
     */
    public static boolean showsText(Container container, String text) throws Exception
    {
        return onEdt(() -> {
            for (Component c : components(container))
            {
                String shown = (c instanceof JLabel) ? ((JLabel) c).getText()
                    : (c instanceof JTextComponent) ? ((JTextComponent) c).getText() : null;
                if (shown != null && shown.contains(text))
                    return true;
            }
            return false;
        });
    }

    public static <T> T onEdt(Callable<T> task) throws Exception
    {
        // On the event thread the task runs directly; invokeAndWait from there would throw.
        if (SwingUtilities.isEventDispatchThread())
            return task.call();
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // Exceptions are carried out of the Runnable and rethrown on the calling thread.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                result.set(task.call());
            }
            catch (Exception e)
            {
                // Errors such as AssertionError are not caught here and leave invokeAndWait
                // wrapped in an InvocationTargetException.
                failure.set(e);
            }
        });
        if (failure.get() != null)
            throw failure.get();
        return result.get();
    }

    private static List<Component> components(Container container)
    {
        // Depth-first, each component before its children; the container itself is not included.
        List<Component> all = new ArrayList<>();
        for (Component c : container.getComponents())
        {
            all.add(c);
            if (c instanceof Container)
                all.addAll(components((Container) c));
        }
        return all;
    }

    private static Object setStatic(Class owner, String name, Object value) throws Exception
    {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }

    private static void assertTrue(String message, boolean condition)
    {
        if (!condition)
            throw new AssertionError(message);
    }
}
