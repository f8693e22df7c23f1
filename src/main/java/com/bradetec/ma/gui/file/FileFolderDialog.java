/*
 * Shows a read-only properties sheet with a single General tab of name, location and type labels.
 * initUI lays rows out through addRows, and initForm binds each label to a model aspect through
 * addLabelAdapter and the dialog's mediator. Subclasses extend both hooks, calling super first, so
 * their rows and bindings come after these.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.Action;
import javax.swing.JLabel;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JLabelAdapter;

/**
 *  Display-only properties dialog of a folder: its name, location and type.
 */
public class FileFolderDialog extends JPropSheetTabbedDialog
{
    protected JLabel m_name = new JLabel();
    protected JLabel m_path = new JLabel();
    protected JLabel m_type = new JLabel();

    /**
     * The folder name follows the title from 'dialog.file.folder.title'.
     */
    public FileFolderDialog(JMAFrame parent, String folderName)
    {
        // The protected constructor lets subclasses give their own title key and model class.
        this(parent, "file.folder", FileFolderPluginModel.class);
        setTitle(getTitle() + " - " + folderName);
    }

    protected FileFolderDialog(JMAFrame parent, String title, Class modelClass)
    {
        super(parent, title, modelClass);
    }

    public Action[] getButtonActions()
    {
        // Close wraps the default cancel action, so nothing is applied.
        return new Action[] { new BasicGuiAction("dialog.close", getDefaultCancelAction()) };
    }

    protected void initUI() throws Exception
    {
        JPartitionPanel panel = new JPartitionPanel(false, "p,r,p", null);
        addRows(panel);
        addTabPanel("General", JPartitionPanel.wrap(panel));
    }

    protected void addRows(JPartitionPanel panel)
    {
        panel.addRow("Name", m_name);
        panel.addRow("Location", m_path);
        panel.addRow("Type", m_type);
    }

    protected void initForm() throws Exception
    {
        // A label added in addRows shows nothing until a matching binding is added here.
        addLabelAdapter("name", m_name);
        addLabelAdapter("path", m_path);
        addLabelAdapter("type", m_type);
    }

    protected void addLabelAdapter(String aspect, JLabel label)
    {
        new JLabelAdapter(ModelAspectId.forName(aspect), label, null, getMediator());
    }
}
