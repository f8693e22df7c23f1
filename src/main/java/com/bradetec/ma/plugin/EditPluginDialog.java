package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Asks for the name of a new plugin, such as a folder, or the new name of an existing one.
 * After OK (close command 0) the name is read from the Model.
 */
public class EditPluginDialog extends JPropSheetDialog
{
    public static final int NEW = 0;
    public static final int RENAME = 1;

    private JTextField m_name = new JTextField(30);

    public EditPluginDialog(JMAFrame parent)
    {
        // A new plugin has no existing plugin, so the name starts empty.
        this(parent, NEW, null);
    }

    /**
     * @param plugin the plugin to rename; its name is shown first
     */
    public EditPluginDialog(JMAFrame parent, int mode, IPlugin plugin)
    {
        // Any mode other than RENAME uses the new-plugin resources.
        super(parent, mode == RENAME ? "plugin.rename" : "plugin.new", Model.class);
        try
        {
            // The plugin passed is null for a new one; the Model holds the name being edited.
            editInstance(plugin, new Model(plugin != null ? plugin.getPluginName() : ""), false);
        }
        catch (Exception e)
        {
            // A failure is shown to the user, not thrown, so the dialog is still built.
            MgmtConsole.displayMessage(4, "Error while initializing the property sheet.", e, true);
        }
    }

    protected void initUI() throws Exception
    {
        JPartitionPanel panel = new JPartitionPanel(false, "p,r", null);
        panel.addRow("Name", m_name);
        getContentPane().add(panel);
    }

    protected void initForm() throws Exception
    {
        // The aspect "name" ties the field to the Model's getName and setName.
        new JTextFieldAdapter(ModelAspectId.forName("name"), m_name, EditRule.ALWAYS, null, getMediator());
    }

    /**
     * The name being edited.
     */
    public static class Model
    {
        private String m_name;

        public Model(String name)
        {
            m_name = name;
        }

        public String getName()
        {
            return m_name;
        }

        public void setName(String name)
        {
            m_name = name;
        }
    }
}
