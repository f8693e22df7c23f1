/*
 * Adds size, created and modified rows to the folder properties dialog by overriding its addRows
 * and initForm hooks, calling the super version first so these rows follow name, location and
 * type.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import javax.swing.JLabel;

/**
 *  Display-only properties dialog of a file in the domain.
 */
public class FileElementDialog extends FileFolderDialog
{
    protected JLabel m_size = new JLabel();
    protected JLabel m_created = new JLabel();
    protected JLabel m_modified = new JLabel();

    /**
     * The file name follows the title from 'dialog.file.title'.
     */
    public FileElementDialog(JMAFrame parent, String fileName)
    {
        this(parent, "file", FileElementModel.class);
        // Appends the file name to the title that the chained constructor set from the 'file' key.
        setTitle(getTitle() + " - " + fileName);
    }

    protected FileElementDialog(JMAFrame parent, String title, Class modelClass)
    {
        super(parent, title, modelClass);
    }

    protected void addRows(JPartitionPanel panel)
    {
        super.addRows(panel);
        panel.addRow("Size", m_size, "bytes");
        panel.addRow("Created", m_created);
        panel.addRow("Modified", m_modified);
    }

    protected void initForm() throws Exception
    {
        super.initForm();
        // Aspect names match FileElementModel's getSize, getCreationTime and getLastModifiedTime.
        addLabelAdapter("size", m_size);
        addLabelAdapter("creationTime", m_created);
        addLabelAdapter("lastModifiedTime", m_modified);
    }
}
