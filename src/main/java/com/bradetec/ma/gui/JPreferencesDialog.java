/*
 * Builds a tabbed dialog of preference rows, each a PreferenceField that loads its value from the
 * PreferenceManager when it is constructed and writes it back on save. createPanel lays out each
 * tab and records its fields in m_fields in display order, and validation and saving both follow
 * that order. On OK every field is validated first, plus one rule linking the log file check box
 * and path, and only when all pass are the values stored without flushing and then written to the
 * file by a single flush. Nothing is stored before OK, so closing the dialog any other way leaves
 * the stored preferences as they were.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.messagelog.MessageTableModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The Tools > Preferences dialog. It edits the user preferences that the console reads when it
 * needs them, and on OK saves them in the PreferenceManager.
 */
public class JPreferencesDialog extends JMADialog
{
    /**
     * Preference elements, one per tab; every key below is stored within one of these.
     */
    private static final String GENERAL = "preferences.general";
    private static final String MESSAGES = "preferences.messages";
    private static final String METRICS = "preferences.metrics";
    private static final String NOTIFICATIONS = "preferences.notifications";

    private PreferenceManager m_preferences;
    /**
     * Every field of every tab, filled by createPanel in the order the tabs are built.
     */
    private ArrayList m_fields = new ArrayList();
    /**
     * These two are also kept in their own fields because validateFields checks them together.
     */
    private BooleanField m_logFile;
    private TextField m_logFilePath;

    /**
     * The field constructors read m_preferences, so it must be set before maInitialize builds
     * them.
     */
    public JPreferencesDialog(JMAFrame parent, PreferenceManager preferences)
    {
        super(parent, "preferences");
        m_preferences = preferences;
    }

    protected void maInitialize()
    {
        m_logFile = new BooleanField("Write messages to a log file", MESSAGES, "logFile", MessageTableModel.DEFAULT_LOGFILE);
        m_logFilePath = new TextField("Log file", MESSAGES, "logFilePath");

        JTabbedPane tabs = new JTabbedPane();
        // Each IntField shows the stored number or, when none is stored or it is not a number, the
        // default given here; the last argument is the unit shown after the field, or none.
        tabs.addTab("General", createPanel(new PreferenceField[] {
            new IntField("Request timeout", GENERAL, DomainConnectionModel.PREFS_TIMEOUT, DomainConnectionModel.DEF_TIMEOUT, "seconds"),
            new IntField("Recent connections", GENERAL, DomainConnectionModel.PREFS_MAX_CONNECTIONS, DomainConnectionModel.DEF_MAX_CONNECTIONS, null),
            new IntField("State poll interval", GENERAL, "amPollFrequencySecs", 60, "seconds"),
            new BooleanField("Save window sizes", GENERAL, "saveWindowSizes", true),
            new BooleanField("Save window positions", GENERAL, "saveWindowPositions", true) }));
        tabs.addTab("Messages", createPanel(new PreferenceField[] {
            new IntField("Messages shown", MESSAGES, "logScreenShowLast", MessageTableModel.DEFAULT_LOGSHOW, null),
            m_logFile,
            m_logFilePath }));
        tabs.addTab("Metrics", createPanel(new PreferenceField[] {
            new IntField("Poll interval", METRICS, "pollFrequencySecs", 30, "seconds"),
            new IntField("Aggregate poll interval", METRICS, "aggrPollFrequencySecs", 60, "seconds"),
            new IntField("Points plotted", METRICS, "defaultMaxPlotPoints", 500, null) }));
        tabs.addTab("Notifications", createPanel(new PreferenceField[] {
            new IntField("Notifications kept", NOTIFICATIONS, "maxNotifications", 200, null) }));

        getContentPane().add(tabs, BorderLayout.CENTER);
    }

    protected void maCleanup()
    {
    }

    public Action[] getButtonActions()
    {
        return new Action[] { new OkAction(), getDefaultCancelAction() };
    }

    private JComponent createPanel(PreferenceField[] fields)
    {
        JPartitionPanel panel = new JPartitionPanel(false, "p,r,p", null);
        for (int i = 0; i < fields.length; i++)
        {
            // Recording the field is what makes it part of validation and saving; a field that
            // does not pass through here is shown but never saved.
            fields[i].addTo(panel);
            m_fields.add(fields[i]);
        }
        return JPartitionPanel.wrap(panel);
    }

    /**
     * Returns the first problem with the values entered, or null.
     */
    private String validateFields()
    {
        // Returns at the first failing field, so only one problem is reported at a time, in tab
        // order.
        for (Iterator iter = m_fields.iterator(); iter.hasNext(); )
        {
            String error = ((PreferenceField) iter.next()).validateField();
            if (error != null)
                return error;
        }
        // The path is only required while the check box is ticked; a path of only spaces trims to
        // length 0 and fails.
        if (m_logFile.m_checkBox.isSelected() && m_logFilePath.m_textField.getText().trim().length() == 0)
            return "Enter the log file that messages are written to.";
        return null;
    }

    /**
     * Saves the preferences and closes the dialog, or names the first invalid value and stays
     * open.
     */
    class OkAction extends BasicGuiAction
    {
        public OkAction()
        {
            super("dialog.ok");
        }

        public void actionPerformed(ActionEvent e)
        {
            // All fields are validated before any is saved, so one bad value leaves every stored
            // preference unchanged.
            String error = validateFields();
            if (error != null)
            {
                JOptionPane.showMessageDialog(JPreferencesDialog.this, error, "Input Error", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Each save passes flush false, so nothing reaches the file until the single flush
            // below, which writes every pending preference at once.
            for (Iterator iter = m_fields.iterator(); iter.hasNext(); )
            {
                ((PreferenceField) iter.next()).save();
            }
            m_preferences.flush("preferences");

            m_closeCommand = CLOSE_OK;
            dispose();
        }
    }

    /**
     * One preference: its row in the dialog, loaded from and saved to the PreferenceManager.
     */
    abstract class PreferenceField
    {
        protected String m_label;
        protected String m_element;
        protected String m_key;

        PreferenceField(String label, String element, String key)
        {
            m_label = label;
            m_element = element;
            m_key = key;
        }

        abstract void addTo(JPartitionPanel panel);

        String validateField()
        {
            return null;
        }

        abstract void save();
    }

    /**
     * A whole number of at least 1.
     */
    class IntField extends PreferenceField
    {
        private JTextField m_textField = new JTextField(8);
        private String m_unit;

        IntField(String label, String element, String key, int defaultValue, String unit)
        {
            super(label, element, key);
            m_unit = unit;
            m_textField.setText(String.valueOf(m_preferences.getInt(element, key, defaultValue)));
        }

        void addTo(JPartitionPanel panel)
        {
            panel.addRow(m_label, m_textField, m_unit);
        }

        String validateField()
        {
            try
            {
                // The trimmed text must parse as an int and be at least 1: " 45 " passes, while
                // "0", "-3", "4.5" and numbers beyond the int range fail.
                if (Integer.parseInt(m_textField.getText().trim()) >= 1)
                    return null;
            }
            catch (NumberFormatException ex)
            {
                // reported below
            }
            // Reached both for a value below 1 and for text that is not a whole number.
            return m_label + " must be a whole number of at least 1.";
        }

        void save()
        {
            // This parse cannot fail, since OK only saves after validateField accepted the same
            // text.
            m_preferences.setInt(m_element, m_key, Integer.parseInt(m_textField.getText().trim()), false);
        }
    }

    class BooleanField extends PreferenceField
    {
        private JCheckBox m_checkBox;

        BooleanField(String label, String element, String key, boolean defaultValue)
        {
            super(label, element, key);
            m_checkBox = new JCheckBox(label, m_preferences.getBoolean(element, key, defaultValue));
        }

        void addTo(JPartitionPanel panel)
        {
            // A blank JLabel takes the label position because the check box shows its own text.
            panel.addRow(new JComponent[] { new JLabel(), m_checkBox });
        }

        void save()
        {
            m_preferences.setBoolean(m_element, m_key, m_checkBox.isSelected(), false);
        }
    }

    class TextField extends PreferenceField
    {
        private JTextField m_textField = new JTextField(20);

        TextField(String label, String element, String key)
        {
            super(label, element, key);
            m_textField.setText(m_preferences.getString(element, key, ""));
        }

        void addTo(JPartitionPanel panel)
        {
            panel.addRow(m_label, m_textField);
        }

        void save()
        {
            String value = m_textField.getText().trim();
            // An empty or all-space path is stored as null, which removes the preference instead
            // of storing an empty string.
            m_preferences.setString(m_element, m_key, value.length() > 0 ? value : null, false);
        }
    }
}
