package com.bradetec.ma.gui;

import com.bradetec.ma.gui.util.Helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The user preferences, kept across restarts in the properties file
 * <code>.mgmtconsole.properties</code> in the user's home directory.
 * <p>
 * A preference is addressed by an element, a dotted name such as "preferences.general" or
 * "connections.Connection1", and a key within it. The dots make the elements a tree:
 * "connections.Connection1" is a child of "connections". Changes are written to the file when
 * a setter is told to flush, or by flush().
 */
public class PreferenceManager
{
    private static final String FILE_NAME = ".mgmtconsole.properties";

    /**
     * Separates the element from the key in the stored property name.
     */
    private static final char KEY_SEPARATOR = '/';

    /**
     * Created lazily by getInstance under the class lock, so all callers share one set of
     * preferences and one file.
     */
    private static PreferenceManager m_instance = null;

    private File m_file;
    private Properties m_properties = new Properties();

    private PreferenceManager(File file)
    {
        m_file = file;
        load();
    }

    /**
     * Returns the shared preferences, reading them from the file on first use.
     */
    public static synchronized PreferenceManager getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new PreferenceManager(new File(System.getProperty("user.home"), FILE_NAME));
        }
        return m_instance;
    }

    public String getString(String element, String key, String defaultValue)
    {
        return m_properties.getProperty(propertyName(element, key), defaultValue);
    }

    /**
     * A null value removes the preference.
     */
    public void setString(String element, String key, String value, boolean flush)
    {
        // Changes stay in memory until flushed; with flush false, a later flush of any element
        // writes them.
        if (value == null)
            m_properties.remove(propertyName(element, key));
        else
            m_properties.setProperty(propertyName(element, key), value);

        if (flush)
            flush(element);
    }

    /**
     * A stored value that is not a number gives the default.
     */
    public int getInt(String element, String key, int defaultValue)
    {
        String value = getString(element, key, null);
        if (value != null)
        {
            try
            {
                // Surrounding spaces are ignored; text such as "abc", or a number beyond the int
                // range, yields the default.
                return Integer.parseInt(value.trim());
            }
            catch (NumberFormatException ex)
            {
                // fall back to the default
            }
        }
        return defaultValue;
    }

    public void setInt(String element, String key, int value, boolean flush)
    {
        setString(element, key, String.valueOf(value), flush);
    }

    public boolean getBoolean(String element, String key, boolean defaultValue)
    {
        String value = getString(element, key, null);
        // Any stored text other than "true", in any case, reads as false rather than as the
        // default.
        return (value == null) ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public void setBoolean(String element, String key, boolean value, boolean flush)
    {
        setString(element, key, String.valueOf(value), flush);
    }

    public void remove(String element, String key, boolean flush)
    {
        setString(element, key, null, flush);
    }

    /**
     * Removes every preference of the element and of the elements below it; flush() writes the
     * change.
     */
    public void removeNode(String element)
    {
        // Properties is a Hashtable, so holding its lock keeps other Hashtable calls from changing
        // the map during the iteration.
        synchronized (m_properties)
        {
            for (Iterator iter = m_properties.keySet().iterator(); iter.hasNext(); )
            {
                String nameElement = elementOf((String) iter.next());
                // Matching on the element plus '.' keeps "connections" from removing
                // "connectionsOld"; the element itself and all its descendants go.
                if (nameElement.equals(element) || nameElement.startsWith(element + "."))
                    iter.remove();
            }
        }
    }

    /**
     * Returns the sorted names of the elements directly below the element, e.g. "Connection1"
     * for "connections.Connection1" below "connections".
     */
    public String[] getChildrenNames(String element)
    {
        TreeSet children = new TreeSet();
        String prefix = element + ".";
        synchronized (m_properties)
        {
            for (Iterator iter = m_properties.keySet().iterator(); iter.hasNext(); )
            {
                String nameElement = elementOf((String) iter.next());
                // Only descendants count. For "connections", the name "connections.A.B/key" yields
                // "A", and the TreeSet drops duplicates and sorts.
                if (nameElement.startsWith(prefix))
                {
                    String child = nameElement.substring(prefix.length());
                    int dot = child.indexOf('.');
                    children.add(dot == -1 ? child : child.substring(0, dot));
                }
            }
        }
        return (String[]) children.toArray(new String[children.size()]);
    }

    /**
     * Writes the preferences to the file. All elements share the one file, so every pending
     * change is written, not only the element's.
     */
    public void flush(String element)
    {
        OutputStream out = null;
        try
        {
            // Overwrites the whole file with the preferences held in memory. The element is not
            // used, so flush(null) works.
            out = new FileOutputStream(m_file);
            m_properties.store(out, "Management console user preferences");
        }
        catch (IOException ex)
        {
            // A write failure is only logged; callers of the setters never learn that a change was
            // not saved.
            Helper.logWarningMessage("Failed to save the user preferences to " + m_file + ": " + ex);
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Removes all user preferences, so every setting goes back to its default.
     */
    public void resetUserPreferences()
    {
        m_properties.clear();
        // Passes null, which flush ignores, to write the now empty preferences over the file.
        flush(null);
    }

    /**
     * For example, element "preferences.general" and key "saveWindowSizes" give
     * "preferences.general/saveWindowSizes".
     */
    private static String propertyName(String element, String key)
    {
        return element + KEY_SEPARATOR + key;
    }

    private static String elementOf(String propertyName)
    {
        // The last '/' ends the element, so a key containing '/' would be split wrongly. A name
        // with no '/' is treated as all element.
        int separator = propertyName.lastIndexOf(KEY_SEPARATOR);
        return (separator == -1) ? propertyName : propertyName.substring(0, separator);
    }

    private void load()
    {
        // With no file yet, such as on first start, every getter returns its default.
        if (!m_file.exists())
            return;

        InputStream in = null;
        try
        {
            in = new FileInputStream(m_file);
            m_properties.load(in);
        }
        catch (IOException ex)
        {
            // A read failure is logged and the console carries on with whatever was loaded.
            Helper.logWarningMessage("Failed to read the user preferences from " + m_file + ": " + ex);
        }
        finally
        {
            close(in);
        }
    }

    private static void close(java.io.Closeable stream)
    {
        if (stream != null)
        {
            try
            {
                stream.close();
            }
            catch (IOException ex)
            {
                // nothing more to do
            }
        }
    }
}
