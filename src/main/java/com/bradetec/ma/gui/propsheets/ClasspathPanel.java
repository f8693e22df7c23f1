/*
 * Edits a classpath held as one semicolon-joined string in the CLASSPATH aspect of the parent
 * dialog's model, showing one table row per entry. FormattedStringTableAspectAdapter splits that
 * string into rows when the view is loaded and joins the rows back when the value is read. The
 * button column adds, edits, removes and reorders rows. Add and Edit open AddClassPathDialog,
 * whose browse button fills the path field with sonicfs URLs picked in a file chooser. initUI must
 * run before initForm, because initForm binds the table that initUI creates.
 */
package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.DSFileChooser;
import com.bradetec.ma.gui.config.FileElementFilter;
import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.JRowTableAspectAdapter;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JPathField;
import com.bradetec.ma.gui.util.JRowTable;
import com.bradetec.ma.gui.util.JRowTableButtonPanel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigServer;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.util.ObjectCopier;

/**
 * <code>ClasspathPanel</code> displays runtime classpath for runnable things.
 */
public class ClasspathPanel extends JPanel
{
	/**
	 * Config path naming the model aspect this panel binds to in initForm.
	 */
	public static final IConfigPath CLASSPATH = ConfigFactory.createConfigPath("CLASSPATH");

	/**
	 * Separator used by splitPath to break user input into several entries.
	 */
	private static final String TOKEN = ";"; //$NON-NLS-1$ 
	/**
	 * Prefix put before each file picked in the browse dialog, after any leading slash has been
	 * stripped.
	 */
	private static final String SONICFS_URL_PREFIX = "sonicfs:///"; //$NON-NLS-1$
    protected JConfigDialog m_configParent;
    protected JRowTable m_classpathTable;

    public ClasspathPanel(JConfigDialog parent)
    {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_configParent = parent;
    }

    /**
     * The mediator comes from the parent dialog's edit form, so it exists only once that form has
     * been set up.
     */
    private ModelEditMediator getMediator()
    {
        return m_configParent.getEditForm().getModelEditMediator();
    }

    public void initUI()
    {
        // makeClasspathTable runs first here because makeClasspathButtons needs m_classpathTable
        // to exist.
        add(makeClasspathTable(), BorderLayout.CENTER);
        add(makeClasspathButtons(), BorderLayout.EAST);
    }

    /**
     * Binding the adapter loads the current CLASSPATH value into the table and links later table
     * edits to the mediator under EditRule.ALWAYS.
     */
    public void initForm()
    {
        new FormattedStringTableAspectAdapter(
                m_configParent.getModelAspectId(CLASSPATH),
                m_classpathTable, EditRule.ALWAYS, getMediator());
    }

    private JPanel makeClasspathButtons()
    {
        ClasspathButtonPanel buttons = new ClasspathButtonPanel(m_classpathTable);
        buttons.setAddAction(new AddAction());
        buttons.setEditAction(new EditAction());
        // The custom remove action wraps the panel's own remove action, keeping its behaviour
        // under a different resource key.
        buttons.setRemoveAction(new RemoveAction(buttons.getRemoveAction()));
        buttons.addRemainder();
        buttons.addButton(new MoveUpAction());
        buttons.addButton(new MoveDownAction());
        // Called with null so that the move buttons start disabled: with no selection model, the
        // selected count stays 0.
        buttons.updateState(null);
        return buttons;
    }

    private JComponent makeClasspathTable()
    {
        RowTableColumn columns[] = new RowTableColumn[]
                {
                    new RowTableColumn(0, "Classpath", 100)
                };
        // Row order is the classpath order, so sorting the column is turned off.
        columns[0].setSortable(false);
        
        m_classpathTable = new JRowTable(columns, getClass().getName());

        JScrollPane scrollPane = new ExtendedJScrollPane(m_classpathTable);
        return scrollPane;
    }

    class ClasspathButtonPanel extends JRowTableButtonPanel
    {
        public ClasspathButtonPanel(JRowTable model)
        {
            super(model, 5, 0, 0);
        }

        /**
         * Besides the base button states, this enables Move Up or Move Down only for a single
         * selected row that can still move. With 3 rows and row 2 selected, Move Up is enabled (2
         * > 0) and Move Down is disabled (2 < 2 is false).
         */
        protected void updateState(ListSelectionModel lsm)
        {
            super.updateState(lsm);

            // Enable Move Up/Down buttons only when we have a single selection.

            int selected = 0;

            // When lsm is null, selected stays 0, so the later && checks stop before lsm is
            // dereferenced.
            if (lsm != null)
            {
                selected = getSelectedRowCount(lsm);
            }

            if (getMoveUpAction() != null)
            {
                getMoveUpAction().setEnabled(selected == 1 && lsm.getMinSelectionIndex() > 0);
            }
            if (getMoveDownAction() != null)
            {
                getMoveDownAction().setEnabled(selected == 1 && lsm.getMaxSelectionIndex() < getTable().getRowCount() - 1);
            }
        }

        /**
         * Looks the button up by its resource key, which is the same key passed to MoveUpAction's
         * constructor, and returns null when no such button exists.
         */
        private Action getMoveUpAction()
        {
            return (getButton("editable_component.moveup") != null) ? getButton("editable_component.moveup").getAction() : null; //$NON-NLS-1$ //$NON-NLS-2$
        }

        private Action getMoveDownAction()
        {
            return  (getButton("editable_component.movedown") != null) ? getButton("editable_component.movedown").getAction() : null; //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    class AddAction extends BasicGuiAction
    {
        public AddAction()
        {
            super("editable_component.add"); //$NON-NLS-1$
        }

        /**
         * StringTokenizer skips empty pieces between adjacent separators, and each piece is
         * trimmed. So " a.jar; ;b.jar" gives "a.jar", "" and "b.jar", and the empty entry is
         * dropped later by the length check.
         */
        private String[] splitPath(String cpath)
        {
            StringTokenizer ptoks = new StringTokenizer(cpath, TOKEN);
            List plist = new ArrayList();
            while(ptoks.hasMoreTokens())
                plist.add(ptoks.nextToken().trim());
            return (String[]) plist.toArray(new String[0]);
        }

        public void actionPerformed(ActionEvent evt)
        {
            // The add dialog is created in multi-select mode, so browsing can return several files
            // at once.
            ClasspathPanel.AddClassPathDialog spd = new ClasspathPanel.AddClassPathDialog(m_configParent, "classpath.add", true);
            spd.setVisible(true);

            if (spd.getCloseCommand() == JMADialog.CLOSE_OK)
            {
                String[] paths = splitPath(spd.getPath());
                IModelTableModel ptf = (IModelTableModel) m_classpathTable.getModel();
                int index;

                for(int i = 0 ; i < paths.length ; i++)
                {
                    // An entry is appended only if it is not empty and not already in the table
                    // (findCell gives -1). A path repeated in the input is therefore added once,
                    // because the second lookup finds the row just inserted.
                    index = ptf.findCell(0, 0, paths[i]);
                    if (paths[i].length() > 0 && index == -1)
                    {
                        ptf.insertRow(paths[i], m_classpathTable.getRowCount());
                    }
                }
                // A second pass adds every entered path's row to the current selection, including
                // rows that were already present before this add.
                for(int i = 0 ; i < paths.length ; i++)
                {
                    index = ptf.findCell(0, 0, paths[i]);
                    if (index != -1)
                    {
                        ListSelectionModel m = m_classpathTable.getSelectionModel();
                        m.addSelectionInterval(index, index);
                    }

                }
            }
        }

    }

    class EditAction extends BasicGuiAction
    {
        public EditAction()
        {
            super("editable_component.edit"); //$NON-NLS-1$
        }

        public void actionPerformed(ActionEvent evt)
        {
            IModelTableModel ptf = (IModelTableModel)m_classpathTable.getModel();
            // Works on the single row given by getSelectedRow, which is the first selected row
            // when several are selected.
            int row = m_classpathTable.getSelectedRow();
            String oldPath = (String)ptf.getRowModel(row);
            ClasspathPanel.AddClassPathDialog spd = new ClasspathPanel.AddClassPathDialog(m_configParent, "classpath.edit", false);
            spd.setPath(oldPath);

            spd.setVisible(true);

            if (spd.getCloseCommand() == JMADialog.CLOSE_OK)
            {
                String newPath = spd.getPath();
                // Empty or unchanged text leaves the row as it was.
                if (newPath.length() > 0 && !oldPath.equals(newPath))
                {
                    int index = ptf.findCell(0, 0, newPath);
                    // The new text is accepted only if no other row already holds it. A clash is
                    // refused with a beep, which keeps entries unique.
                    if (index == -1 || index == row)
                    {
                        // Writing straight into the contents list sends no table event, so the row
                        // update is fired by hand to refresh the view.
                        ptf.getContents().set(row, newPath);
                        ((ModelListTableModel)ptf).fireTableRowsUpdated(row, row);
                    }
                    else
                    {
                        Toolkit.getDefaultToolkit().beep();
                    }
                }
            }
        }
    }

    class RemoveAction extends BasicGuiAction
    {
        public RemoveAction(Action removeAction)
        {
            super("editable_component.remove", removeAction); //$NON-NLS-1$
        }
    }

    class MoveUpAction extends BasicGuiAction
    {
        public MoveUpAction()
        {
            super("editable_component.moveup"); //$NON-NLS-1$
        }

        /**
         * Takes the row just above the first selected row, deletes it and reinserts it at the old
         * index of the last selected row. With row 2 selected, row 1 is removed, row 2 slides up
         * to 1, the removed row goes back in at 2, and selection moves to row 1.
         */
        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                IModelTableModel ptf = (IModelTableModel)m_classpathTable.getModel();
                int[] selected = m_classpathTable.getSelectedRows();
                // Nothing happens when there is no selection or the first selected row is already
                // at the top.
                if (selected != null && selected.length > 0 && selected[0] > 0)
                {
                    String target = (String)ptf.getRowModel(selected[0] - 1);
                    ptf.deleteRow(selected[0] - 1);
                    ptf.insertRow(target, selected[selected.length - 1]);
                    m_classpathTable.setRowSelectionInterval(selected[0] - 1, selected[0] - 1);
                }
            }
            catch (Exception e)
            {
                // Any failure during the delete and insert is reported to the console rather than
                // thrown to the caller.
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to modify classpath order.", e, true);  
            }
        }
    }
    class MoveDownAction extends BasicGuiAction
    {
        public MoveDownAction()
        {
            super("editable_component.movedown"); //$NON-NLS-1$
        }

        /**
         * Takes the row just below the last selected row, deletes it and reinserts it at the first
         * selected index. With 3 rows and row 1 selected, row 2 is removed and put back at 1, and
         * the original row, now at 2, becomes the selection.
         */
        public void actionPerformed(ActionEvent evt)
        {
            try
            {
                IModelTableModel ptf = (IModelTableModel)m_classpathTable.getModel();
                int[] selected = m_classpathTable.getSelectedRows();
                // Nothing happens when there is no selection or the last selected row is already
                // the bottom row.
                if (selected != null && selected.length > 0 && selected[selected.length - 1] < ptf.getRowCount() - 1)
                {
                    String target = (String)ptf.getRowModel(selected[selected.length - 1] + 1);
                    ptf.deleteRow(selected[selected.length - 1] + 1);
                    ptf.insertRow(target, selected[0]);
                    // The whole selected block is shifted down by one so that it follows the rows
                    // that moved.
                    m_classpathTable.setRowSelectionInterval(selected[0] + 1, selected[selected.length - 1] + 1);
                }
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to modify classpath order.", e, true);  
            }
        }
    }

    /**
     * Binds the table to a single string value: one row per classpath entry, with the rows joined
     * by ';' when the value is read.
     */
    class FormattedStringTableAspectAdapter extends JRowTableAspectAdapter implements ObjectCopier
    {
        public FormattedStringTableAspectAdapter(ModelAspectId aspectId, JRowTable rowTable, EditRule editRule, ModelEditMediator modelMediator)
        {
            super(aspectId, rowTable, null, editRule, modelMediator);
            // Set after the super call so that the base class copies row models with this class's
            // copyObject.
            super.rowModelCopier = this;
        }

        protected void setViewAspectValue(Object value) throws IllegalArgumentException
        {
            // A null value leaves whatever rows the table already shows.
            if ( value == null )
            {
                return;
            }

            if (!(value instanceof String))
            {
                throw new java.lang.IllegalArgumentException( "The view aspect value must be of type String!" ); //$NON-NLS-1$
            }
            try
            {
                // value is semicolon delimited String representing classpath
                String strValue = (String) value;
                // Empty segments are dropped and tokens are not trimmed here, so "a.jar;;b.jar"
                // loads as two rows and saves back as "a.jar;b.jar".
                StringTokenizer ptoks = new StringTokenizer(strValue, ";"); //$NON-NLS-1$ 
                List plist = new ArrayList();
                while(ptoks.hasMoreTokens())
                {
                    String path = ptoks.nextToken();
                    if (path != null)
                    {
                        plist.add(path);
                    }
                }
                
                // Put each string token in the collection into a row of the table.
                super.setViewAspectValue(plist);
                    
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to build classpath view", e, true); //$NON-NLS-1$
            }
        }

        /**
         * Rebuilds the string from the table contents at the moment of the call, so the value
         * reflects row order after any moves.
         */
        public Object getViewAspectValue()
        {
            StringBuffer sbufBuilderIn = new StringBuffer();

            try
            {
                IModelTableModel rowTableModel = (IModelTableModel)table.getModel();
                List contents = rowTableModel.getContents();

                // The contents is a list of classpath entries, one per row.
                for(Iterator each = contents.iterator(); each.hasNext();)
                {
                    String path = (String)each.next();

                    sbufBuilderIn.append(path);

                    // Append the delimiter after every row except the last.

                    if ( each.hasNext() )
                    {
                        sbufBuilderIn.append(';');
                    }
                }
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to build classpath view", e, true); //$NON-NLS-1$
            }

            // Return the rows of the table delimited by ';', for example
            // "configPath1;configPath2;configPath3" for three rows. The empty string "" is returned if there are no rows.

            String sbufBuilderOut = sbufBuilderIn.toString();

            return sbufBuilderOut;

        }

        public Object copyObject(Object object)
        {
            // no need to copy as string is immutable
            return object;
        }

    }

    /**
     * Dialog with one path field and a browse button, shared by Add and Edit. The ID selects its
     * resource text, and multiSelect is passed on to the file chooser.
     */
    class AddClassPathDialog extends JMADialog
    {
        JPathField m_classpath = new JPathField(32);

        Action m_okAction;
        IPlugin m_plugin = null;

        boolean m_multiSelect;
        
        public AddClassPathDialog(JMADialog parent, String ID, boolean multiSelect)
        {
            super(parent, ID);
            // The plugin may be null. The browse action then falls back to the console's own
            // plugin context.
            m_plugin = m_configParent.getPlugin();
            setResizable(true);
            // The default OK action is wrapped so that an empty path can be refused before the
            // dialog closes.
            m_okAction = new OKAction(getDefaultOKAction());
            m_multiSelect = multiSelect;
        }

        public void maInitialize()
        {
            getContentPane().add(makeMainPanel());

            // The browse action is attached at initialization time, once m_multiSelect has been
            // set by the constructor.
            m_classpath.setButtonAction(new ClasspathAction(m_multiSelect));
        }

        public void maCleanup()
        {
        }

        private JPanel makeMainPanel()
        {
            JPartitionPanel mainPanel = new JPartitionPanel(true, "p", null);

            getContentPane().add(mainPanel, BorderLayout.CENTER);

            JPartitionPanel path = new JPartitionPanel(false, "p,r", "", 5, 0, 0); //$NON-NLS-1$ //$NON-NLS-2$
            mainPanel.add(path);
            String label = ResourceManager.getString(getClass(), "dialog.classpath.path.label"); //$NON-NLS-1$
            path.addRow(label, m_classpath);

            return mainPanel;
        }

        /**
         * Returns the raw field text without trimming. AddAction splits and trims it, while
         * EditAction stores it as typed.
         */
        public String getPath()
        {
            return m_classpath.getText();
        }

        public void setPath(String path)
        {
            m_classpath.setText(path);
        }

        /**
         * Gives the dialog its buttons in order: the wrapping OK action, then the default Cancel.
         */
        public Action[] getButtonActions()
        {
            ArrayList actions = new ArrayList();

            actions.add(m_okAction);
            actions.add(getDefaultCancelAction());

            return (Action[])actions.toArray(new Action[actions.size()]);
        }

        class OKAction extends BasicGuiAction
        {
            public OKAction(Action delegate)
            {
                super("dialog.ok", delegate); //$NON-NLS-1$
            }

            public void actionPerformed(ActionEvent evt)
            {
                // Only a zero-length path is refused here, so whitespace-only text passes and is
                // left to the caller.
                if (getPath().length() == 0)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Path can't be empty", true); //$NON-NLS-1$
                    return;
                }
                super.actionPerformed(evt);
            }
        }

        class ClasspathAction extends BasicGuiAction
        {
            /**
             * Default filter preselected in the chooser. The list below also offers "*.*".
             */
            String selectedFilter = "*.jar, *.war, *.zip"; //$NON-NLS-1$
            
            String[] m_filters = new String[] {selectedFilter, "*.*" }; //$NON-NLS-1$
            boolean m_multiSelect;
            
            ClasspathAction(boolean multiSelect)
            {
                super("archive.browse"); //$NON-NLS-1$
                m_multiSelect = multiSelect;
            }

            public void actionPerformed(ActionEvent evt)
            {
                FileElementFilter filter = new FileElementFilter();
                filter.setSelectedFilter(selectedFilter);

                IConfigServer configServer = null;
                IPluginContext pluginContext = null;
                // The config server and plugin context come from the dialog's plugin when it has
                // one, and from the management console otherwise.
                if ( m_plugin != null )
                {
                    configServer = m_plugin.getPluginContext().getConfigContext().getConfigServer();
                    pluginContext = m_plugin.getPluginContext(); 
                }
                else 
                {
                    configServer = MgmtConsole.getMgmtConsole().getPluginContext().getConfigContext().getConfigServer();
                    pluginContext = MgmtConsole.getMgmtConsole().getPluginContext(); 
                }
                
                JPropSheetDialog dialog = new DSFileChooser(m_configParent, "classpath.choose", pluginContext, configServer, filter, m_filters, m_multiSelect); //$NON-NLS-1$
                try
                {
                    // The chooser is loaded with an empty map. After OK, its model is read back as
                    // a map whose keys are the chosen paths.
                    dialog.editInstance(m_plugin, new HashMap(), false);
                    dialog.setVisible(true);
                    if (dialog.getCloseCommand() == JMADialog.CLOSE_OK)
                    {
                        HashMap selectedFiles = (HashMap)dialog.getModel();
                        if ((selectedFiles != null) && (!selectedFiles.isEmpty()))
                        {
              		        StringBuffer selectedFileListBuffer = new StringBuffer();
                	        Set keys = selectedFiles.keySet();
                	        for (Iterator i = keys.iterator(); i.hasNext(); )
                	        {
                                String  absolutePath = (String) i.next();
                                if (absolutePath.startsWith("/")) //$NON-NLS-1$
                                {
                                    absolutePath = absolutePath.substring(1);
                                }
                	            // Entries are joined with "; ". AddAction's splitPath trims the
                	            // space off again. The order of the keys follows the HashMap, not
                	            // the order in which files were chosen.
                	            if (selectedFileListBuffer.length() > 0)
                	            {
                	                selectedFileListBuffer.append("; ");   	            	                 //$NON-NLS-1$
                	            }
                	            selectedFileListBuffer.append(SONICFS_URL_PREFIX).append(absolutePath);
                	        }
                	        // Replaces the field's whole text with the chosen files rather than
                	        // appending to what was typed.
                	        m_classpath.setText(selectedFileListBuffer.toString());
                        }
                    }
                }
                catch (Exception e)
                {
                    MgmtConsole.displayMessage(4, "Error specifying classpath.", e, true); //$NON-NLS-1$
                }

            }
        }
    }
}
