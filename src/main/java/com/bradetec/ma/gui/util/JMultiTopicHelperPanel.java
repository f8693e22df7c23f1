/*
 * Edits a MultiTopic through a qualifier section (a type combo plus a name field) and a table of
 * member topics with Add and Remove buttons. The constructor makes sure m_mt is non-null. initUI
 * then builds the qualifier section, which reads its first values from m_mt. Next it builds the
 * table and fills it from m_mt, and the first member can override the qualifier. Finally it
 * applies enable states. m_mt is both the edited data and the returned result, and every row in
 * the table is a Topic object that was also added to m_mt. The qualifier controls lock once the
 * table has any rows, so all members share one qualifier.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.ModelListTableModel;
import com.bradetec.ma.gui.table.RowTableColumn;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.jms.JMSException;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import modelobjects.layout.PartitionLayout;

import progress.message.jclient.DestinationFactory;
import progress.message.jclient.MultiTopic;
import progress.message.jimpl.Topic;

public class JMultiTopicHelperPanel extends JPanel
{
    protected boolean m_bIsReadOnly = false;
	protected JRowTable m_topicTable;
	protected SmartRowTableButtonPanel m_btnPanel = null;
	protected JTextField m_txTopicName;
	protected JMADialog m_parent;
    private JTextField m_txQualifierName = null;
    private JComboBox m_cbQualifier = null;
	private MultiTopic m_mt = null;
    private int m_nType = JMultiTopicHelperDialog.TYPE_ALL;
    
    // qualifier types
    private static final int QUAL_NONE = 0;
    private static final int QUAL_GROUP_NAME = 1;
    private static final int QUAL_ROUTING_NODE = 2;

    /**
     * Editable panel starting from an empty MultiTopic of the given type.
     */
    public JMultiTopicHelperPanel(JMADialog parent, int nType)
    {
        this(parent, false, null, nType);
    }
    
    public JMultiTopicHelperPanel(JMADialog parent, boolean fIsReadOnly, MultiTopic mt, int nType)
    {
        super(new BorderLayout(5, 5));
        setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        m_parent = parent;
        m_bIsReadOnly = fIsReadOnly;
        
        // A null MultiTopic is replaced by a new empty one, so getResult can return the same
        // object that was edited.
        if (mt == null)
        {
            try 
            {
                mt = DestinationFactory.createMultiTopic();
            } 
            catch (JMSException e) 
            {
                MgmtConsole.displayMessage(parent, 4, "Could not create MultiTopic.", e, true);
            }
        }
        
        m_mt = mt;
        m_nType = nType;

        initUI();
    }
    
    public MultiTopic getResult()
    {
        return m_mt;
    }
    
    /**
     * Order matters: the qualifier controls must exist before initTopicTable can set them from the
     * first topic, and the table must exist before enableFields can lock the qualifier based on
     * the row count.
     */
    protected void initUI()
    {
        add(createQualifierPanel(), BorderLayout.NORTH);
        JPartitionPanel panel = new JPartitionPanel(false,"p,r", ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.Topics"));
        PartitionLayout layout = (PartitionLayout) panel.getLayout();
        
        JPanel panelTemp = new JPanel(new BorderLayout(5, 5));
        panelTemp.add(makeMultiTopicTable(), BorderLayout.CENTER);
        // In read-only mode there is no button panel and no new-topic field, so m_btnPanel and
        // m_txTopicName both stay null.
        if (!m_bIsReadOnly)
        {
            m_btnPanel = makeMultiTopicButtons();
            panelTemp.add(m_btnPanel, BorderLayout.EAST);
        }
        panel.addRow(panelTemp);
        
        add(panel, BorderLayout.CENTER);
        
		initTopicTable();
        
        // Applied last, so the enable state reflects both the qualifier restored from m_mt and the
        // rows already loaded.
        enableFields();
    }

    protected JPartitionPanel createQualifierPanel()
    {
        JPartitionPanel panel = new JPartitionPanel(false,"p,r", ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.Qualifier"));
        PartitionLayout layout = (PartitionLayout) panel.getLayout();

        // The offered items depend on the dialog type, and getSelectedQualifier maps them back by
        // comparing display strings.
        if (m_nType == JMultiTopicHelperDialog.TYPE_ALL)
        {
            m_cbQualifier = new JComboBox(new Object[] 
                                          {
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.None"),
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.GroupName"), 
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.RoutingNode")
                                          });
        }
        else if (m_nType == JMultiTopicHelperDialog.TYPE_RECEIVE)
        {
            m_cbQualifier = new JComboBox(new Object[] 
                                          {
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.None"),
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.GroupName")
                                          });
        }
        else
        {
            m_cbQualifier = new JComboBox(new Object[] 
                                          {
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.None"),
                                              ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.RoutingNode")
                                          });
        }
        
        panel.addRow(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.QualifierType"), 
                     m_cbQualifier);
        
        // Starts from the MultiTopic's own qualifier, and a group wins over routing when both are
        // present.
        int nQualifierType = QUAL_NONE;
        if (((progress.message.jimpl.MultiTopic)m_mt).hasGroup())
        {
            nQualifierType = QUAL_GROUP_NAME;
        }
        else if (((progress.message.jimpl.MultiTopic)m_mt).hasRouting())
        {
            nQualifierType = QUAL_ROUTING_NODE;
        }
        
        // Set before the listener is attached, so this initial selection does not call
        // enableFields.
        setSelectedQualifier(nQualifierType);
        
        m_cbQualifier.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                enableFields();
            }
        });
        
        m_txQualifierName = new JTextField();
        // Re-evaluates enable states as the name is typed. For example, with Group Name selected,
        // the topic controls stay disabled until the field holds at least one character.
        m_txQualifierName.addCaretListener(new CaretListener()
            {
			    public void caretUpdate(CaretEvent e)
			    {
			        enableFields();
			    }

                public void insertUpdate(DocumentEvent e)
                {
                }

                public void removeUpdate(DocumentEvent e)
                {
                }

                public void changedUpdate(DocumentEvent e)
                {
                }
            });
        panel.addRow(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.QualifierName"), m_txQualifierName);
        
        // Shows the group name when a group is set, otherwise whatever getRouting returns.
        m_txQualifierName.setText(((progress.message.jimpl.MultiTopic)m_mt).hasGroup() ? 
            ((progress.message.jimpl.MultiTopic)m_mt).getGroupName() :
            ((progress.message.jimpl.MultiTopic)m_mt).getRouting());
        
        return panel;
    }
    
    
    /**
     * Maps the combo's displayed string back to a QUAL_* code by comparing it with the same
     * localized strings used to fill the combo, and anything else, including the None entry,
     * counts as QUAL_NONE.
     */
    protected int getSelectedQualifier()
    {
        int nQualifierType = QUAL_NONE;
        
        Object obj = m_cbQualifier.getSelectedItem();
        if (((String) obj).compareTo(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.GroupName")) == 0)
        {
            nQualifierType = QUAL_GROUP_NAME;
        }
        else if (((String) obj).compareTo(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.RoutingNode")) == 0)
        {
            nQualifierType = QUAL_ROUTING_NODE;
        }
        
        return nQualifierType;
    }
    
    /**
     * With the default non-editable combo, selecting an item this type does not offer leaves the
     * current selection unchanged.
     */
    protected void setSelectedQualifier(int nQualifierType)
    {
        if (nQualifierType == QUAL_GROUP_NAME)
        {
            m_cbQualifier.setSelectedItem(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.GroupName"));
        }
        else if (nQualifierType == QUAL_ROUTING_NODE)
        {
            m_cbQualifier.setSelectedItem(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.RoutingNode"));
        }
        else // none
        {
            m_cbQualifier.setSelectedItem(ResourceManager.getString(getClass(),"dialog.JMultiTopicHelperDialog.None"));
        }
    }

	/**
	 * The qualifier combo is enabled only when the panel is editable and the table is empty. The
	 * name field also needs a qualifier other than none. The topic entry, table and buttons are
	 * enabled when editable and either no qualifier is chosen or its name is non-empty. For
	 * example, after the first topic is added the row count is 1, so both qualifier controls lock
	 * while adding continues.
	 */
	protected void enableFields()
	{
        int nQualifierType = getSelectedQualifier();
        
        // The table is null while createQualifierPanel is still running, and listeners may call
        // this method before the table exists.
        if (m_topicTable != null)
        {
            m_txQualifierName.setEnabled(!m_bIsReadOnly && nQualifierType != QUAL_NONE && m_topicTable.getRowCount() == 0);
            m_cbQualifier.setEnabled(!m_bIsReadOnly && m_topicTable.getRowCount() == 0);
        }
        
		enableFields(!m_bIsReadOnly && 
               (nQualifierType == QUAL_NONE || 
               (nQualifierType != QUAL_NONE && m_txQualifierName.getText().length() > 0)));
	}
	
	/**
	 * m_btnPanel is null only in read-only mode, where m_txTopicName and the table buttons are
	 * also absent, so this one check guards all three calls.
	 */
	protected void enableFields(boolean fEnable)
	{
		if (m_btnPanel != null)
		{
			m_btnPanel.setEnabled(fEnable);
            m_txTopicName.setEnabled(fEnable);
			m_topicTable.setEnabled(fEnable);
		}
	}
	
	/**
	 * Appends each member of m_mt as a row. When the first member carries a group or routing
	 * value, it replaces whatever qualifier createQualifierPanel read from the MultiTopic. If
	 * iteration fails, the rows inserted so far remain and a message is shown.
	 */
	private void initTopicTable()
	{
		IModelTableModel model = (IModelTableModel) m_topicTable.getModel();

        try 
        {
            for (Iterator it = m_mt.iterator(); it.hasNext();)
            {
                Topic t = (Topic) it.next();
                if (m_topicTable.getRowCount() == 0)
                {
                    if (t.hasGroup())
                    {
                        setSelectedQualifier(QUAL_GROUP_NAME);
                        m_txQualifierName.setText(t.getGroupName());
                    }
                    else if (t.hasRouting())
                    {
                        setSelectedQualifier(QUAL_ROUTING_NODE);
                        m_txQualifierName.setText(t.getRouting());
                    }
                }
                // Inserting at getRowCount appends, so rows keep the MultiTopic's iteration order.
                model.insertRow(t, m_topicTable.getRowCount());
            }
        } 
        catch (JMSException e) 
        {
            MgmtConsole.displayMessage(m_parent, 4, "Could not iterate MultiTopic.", e, true);
        }
	}
	
	/**
	 * Installs AddAction in place of the default add action and wraps the panel's own remove
	 * action in RemoveAction, which receives the original action. updateState(null) goes through
	 * the override below, so it only acts while the panel is enabled.
	 */
	private SmartRowTableButtonPanel makeMultiTopicButtons()
	{
		SmartRowTableButtonPanel panel = new SmartRowTableButtonPanel(m_topicTable);

		panel.setAddAction(new AddAction());
		panel.setRemoveAction(new RemoveAction(panel.getRemoveAction()));

		panel.addRemainder();
		panel.getButton(JRowTableButtonPanel.JAddButton.class).setDefaultCapable(true);
		panel.updateState(null);
		return panel;
	}

    /**
     * Builds a single-column table of topic names, with the new-topic entry field above it only
     * when the panel is editable.
     */
    private JComponent makeMultiTopicTable()
    {    	
        final int WIDTH = 100;
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0,0));
        TopicRowTableColumn[] cols = {
            new TopicRowTableColumn(0, ResourceManager.getString(getClass(),"panel.topicbuilder.topic.names"), WIDTH)
        };
        // Sorting is off, so the view row from getSelectedRow matches the model row used by
        // getRowModel in the actions.
        cols[0].setSortable(false);
        m_topicTable = new JRowTable(cols, getClass().getName());
        ExtendedJScrollPane scrollPane = new ExtendedJScrollPane(m_topicTable);
        panel.add(scrollPane, BorderLayout.CENTER);
        scrollPane.setPreferredSize(new Dimension(300,200));
        
        JLabel l = new JLabel(ResourceManager.getString(getClass(),"panel.topicbuilder.topic.new.label"));
        l.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
        if (!m_bIsReadOnly)
        {
            JPanel panelTmp = new JPanel();
            panelTmp.setLayout(new BorderLayout(0,0));
            panelTmp.add(l, BorderLayout.WEST);
            // This is the only place m_txTopicName is assigned, so it exists only in editable
            // mode.
            panelTmp.add(m_txTopicName = new JTextField(), BorderLayout.CENTER);
            panelTmp.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
            panel.add(panelTmp,BorderLayout.NORTH);
        }
        
        return panel;
    }

	/**
	 * Table column whose cell value is the topic name without qualifiers, which is also the value
	 * findCell matches in the add and remove actions.
	 */
	class TopicRowTableColumn extends RowTableColumn
	{
		public TopicRowTableColumn(int col, String title)
		{
			super(col, title);
		}

		public TopicRowTableColumn(int col, String title, int width)
		{
			super(col, title, width);
		}

		public TopicRowTableColumn(int col, String title, int width, TableCellRenderer renderer)
		{
			super(col, title, width, renderer);
		}

		public TopicRowTableColumn(int col, String title, int width, TableCellRenderer renderer,
								   TableCellEditor editor)
		{
			super(col, title, width, renderer, editor);
		}

		public Object getColumnValue(Object row)
		{
			return ((Topic) row).getTopicNameOnly(); 
		}
	}
	
	class AddAction extends BasicGuiAction
	{
		public AddAction()
		{
			super("editable_component.addOnly");
		}

		/**
		 * An empty name only re-runs enableFields. A name already in column 0 adds nothing but
		 * still clears the field. A MultiTopic or a name that fails creation shows a message and
		 * returns early, keeping the typed text. Otherwise the topic gets the panel's qualifier,
		 * is added to both m_mt and the table, and its row is selected.
		 */
		public void actionPerformed(ActionEvent e)
		{
		    String strTopicName = m_txTopicName.getText();
            if (strTopicName.length() > 0)
            {
                IModelTableModel model = (IModelTableModel) m_topicTable.getModel();
							
                if (model.findCell(0, 0, strTopicName) == -1)
                {
                    try 
                    {
                        javax.jms.Topic t = DestinationFactory.createTopic(strTopicName);
                        if (t instanceof MultiTopic)
                        {
                            MgmtConsole.displayMessage(m_parent, 3, "Could not add MultiTopic. Multitopic-based topics are not supported in the Topic Builder.", null, true);
                            return;
                        }
                        
                        // if we don't have a value from the connection, then use the MultiTopic qualifier values
                        if (getSelectedQualifier() == QUAL_GROUP_NAME && 
                            !((progress.message.jimpl.Topic)t).hasGroup())
                        {
                            ((progress.message.jimpl.Topic)t).initGroupName(m_txQualifierName.getText());
                        }
                        else if (getSelectedQualifier() == QUAL_ROUTING_NODE && 
                            !((progress.message.jimpl.Topic)t).hasRouting())
                        {
                            ((progress.message.jimpl.Topic)t).initRouting(m_txQualifierName.getText());
                        }
                        
                        // The returned name is discarded; any JMSException it raises goes to the
                        // validation message below.
                        t.getTopicName();
                        
                        m_mt.add(t);
                        model.insertRow(t, m_topicTable.getRowCount());
                        
                        int iIndex;
                        // The new row is located by name so it can be selected.
                        if ((iIndex = model.findCell(0, 0, strTopicName)) != -1) 
                        {
                            m_topicTable.getSelectionModel().setSelectionInterval(iIndex, iIndex);
                        }
                    } 
                    catch (JMSException e1) 
                    {
                        MgmtConsole.displayMessage(m_parent, 3, "Could not add Topic to MultiTopic. Topic name failed validation.", e1, true);
                        return;
                    }
                }
                // Reached after a successful add or a duplicate name, but not after either early
                // return.
                m_txTopicName.setText("");
            }
            enableFields();
		}
	}

    /**
     * Asks for a new name for the selected row. An empty or unchanged name does nothing, and a
     * name used by a different row only beeps. Otherwise the topic is renamed in place, the model
     * contents at that row are set to the new name, and the row is redrawn.
     */
    class EditAction extends BasicGuiAction
	{
		public EditAction()
		{
			super("editable_component.edit");
		}

		public void actionPerformed(ActionEvent e)
		{
			try
			{
				IModelTableModel model = (IModelTableModel) m_topicTable.getModel();
				int rowIndex = m_topicTable.getSelectedRow();
				progress.message.jclient.Topic topic  = (progress.message.jclient.Topic)model.getRowModel(rowIndex);
				String oldName = topic.getName();
				
				EditTopicNameDialog editDlg = new EditTopicNameDialog(m_parent, oldName);
				editDlg.setVisible(true);
				if (editDlg.getCloseCommand() == JMADialog.CLOSE_OK)
				{
					String newName = editDlg.getResult();
					if (newName.length() > 0 && !oldName.equals(newName))
					{
						int iIndex; 
						// make sure the new name does not already exist in the table
						if ((iIndex = model.findCell(0, 0, newName)) != -1 && iIndex != rowIndex)
						{
							Toolkit.getDefaultToolkit().beep();
						}
						else
						{
                            ((Topic) topic).setTopicName(newName);

							model.getContents().set(rowIndex, newName);
							((ModelListTableModel)model).fireTableRowsUpdated(rowIndex, rowIndex);
						}
					}
				}
			} 
            catch (JMSException e1) 
            {
				MgmtConsole.displayMessage(m_parent, 3, "Could not edit topic name.", e1, true);
			} 
		}
		
		/**
		 * Small modal editor for one topic name, prefilled in maInitialize with the current name.
		 */
		class EditTopicNameDialog extends JMADialog {
			JTextField m_txTopicName = new JTextField(32);
			Action m_okAction;
			String m_strTopicName;
			
			public EditTopicNameDialog(JMADialog parent, String name)
			{
                super(parent, "JTopicNameEditorDialog");
				setResizable(false);
				m_okAction = new OKAction(getDefaultOKAction());
				m_strTopicName = name;
			}

			public void maInitialize()
			{
				getContentPane().add(makeMainPanel());
				m_txTopicName.setText(m_strTopicName);
			}

			public void maCleanup()
			{
			}
			
			private JPanel makeMainPanel()
			{
				JPanel panel = new JPanel(new GridBagLayout());
				{
					GridBagConstraints con = new GridBagConstraints();
					Helper.setConstraints(con, 0, 0, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE);
					panel.add(new JLabel("Topic: "), con);
					Helper.setConstraints(con, 1, 0, 1, 1, 0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
					panel.add(m_txTopicName, con);
				}
				panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
				return panel;
			}

			public String getResult()
			{
				return m_txTopicName.getText();
			}

			public Action[] getButtonActions()
			{
				ArrayList list = new ArrayList();
				list.add(m_okAction);
				list.add(getDefaultCancelAction());
				return (Action[])list.toArray(new Action[list.size()]);
			}

			class OKAction extends BasicGuiAction
			{
				public OKAction(Action a)
				{
					super("dialog.ok", a);
				}

				/**
				 * Keeps the dialog open and shows a message when the name is empty; otherwise it
				 * runs the wrapped default OK action.
				 */
				public void actionPerformed(ActionEvent e)
				{
					if (getResult().length() == 0)
					{
						MgmtConsole.getMgmtConsole().notifyMessage(4, 
                                                                   "Topic name can't be empty", true);
					}
					else
					{
						super.actionPerformed(e);
					}
				}
			}
		}		
	}

	class RemoveAction extends BasicGuiAction
	{
		public RemoveAction(Action a)
		{
			super("editable_component.remove", a);
		}

		/**
		 * Finds the selected row's topic and confirms by name that it is in the table. It then
		 * deletes the topic from the model, notifies the table, removes it from m_mt and clears
		 * the selection. The final enableFields unlocks the qualifier controls once the last row
		 * is gone.
		 */
		public void actionPerformed(ActionEvent e)
		{
			try
			{
				IModelTableModel model = (IModelTableModel) m_topicTable.getModel();
				progress.message.jclient.Topic element  = (progress.message.jclient.Topic)model.getRowModel(m_topicTable.getSelectedRow());
                int iIndex;
				if ((iIndex = model.findCell(0, 0, ((Topic) element).getTopicNameOnly())) != -1)
				{
					model.delete(element);
					((ModelListTableModel)model).fireTableRowsDeleted(iIndex, iIndex);
                    m_mt.remove(element);
					m_topicTable.getSelectionModel().clearSelection();
				}
			}  
            catch (JMSException e1) 
            {
				MgmtConsole.displayMessage(m_parent, 3, "Could not remove topic.", e1, true);
			}
			
			enableFields();
		}
	}
	
	/**
	 * Button panel whose enabled state also drives the table and all of its actions.
	 */
	class SmartRowTableButtonPanel extends JRowTableButtonPanel
	{
		public SmartRowTableButtonPanel(JRowTable table)
		{
			super(table, true);
		}

		public SmartRowTableButtonPanel(JRowTable table, boolean withRemoveAll)
		{
			super(table, withRemoveAll, 5, 0, 0);
		}

		public SmartRowTableButtonPanel(JRowTable table, int addX, int addY, int removeY)
		{
			super(table, true, addX, addY, removeY);
		}

		public SmartRowTableButtonPanel(JRowTable table, boolean withRemoveAll, int addX, int addY, int removeY)
		{
			super(table, withRemoveAll, addX, addY, removeY);
		}
		
		/**
		 * Disabling turns off the table and the add, edit and remove actions. Enabling recomputes
		 * the actions from the current selection.
		 */
		public void setEnabled(boolean fEnable)
		{
			super.setEnabled(fEnable);
			getTable().setEnabled(fEnable);
			if (fEnable)
			{
				updateState(getTable().getSelectionModel());
			}
			else
			{
				if (getAddAction() != null)
					getAddAction().setEnabled(false);
				if (getEditAction() != null)
					getEditAction().setEnabled(false);
				if (getRemoveAction() != null)
					getRemoveAction().setEnabled(false);
			}
		}

		/**
		 * Skips the base update while disabled, so a selection change cannot re-enable buttons
		 * that setEnabled(false) turned off.
		 */
		protected void updateState(ListSelectionModel selectionModel)
		{
			if (isEnabled())
			{
				super.updateState(selectionModel);
			}
		}
	}
}
