package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A very simple tool dialog for choosing a user or group principal.
 */
public class PrincipalChooserDialog extends JMADialog implements ListSelectionListener
{
	/**
	 * Config attribute read from each user bean to get its name.
	 */
	public static final IConfigPath USER_NAME = ConfigFactory.createConfigPath("USER_NAME");
	/**
	 * Config attribute read from each group bean to get its name.
	 */
	public static final IConfigPath GROUP_NAME = ConfigFactory.createConfigPath("GROUP_NAME");
	private JList m_aclList;
	private JCheckBox m_showUsers;
	private JCheckBox m_showSystem;
	private Object[] m_userNames;
	private Object[] m_groupNames;
	private Object m_selectedItem;
	private Action m_okAction;
	/**
	 * When true, updateList leaves out all groups; users still follow the "Include Users" box.
	 */
	private boolean m_routingPrincipals = false;

	// Prefix marking group names
	public static final String GROUP_PREFIX = "#^_"; //$NON-NLS-1$
	// Prefix marking user names
	public static final String USER_PREFIX = "^@_"; //$NON-NLS-1$
	
	/**
	 * Creates a new modal dialog for choosing a principal.
	 * @param parent
	 * @param userList user config beans that can be selected.
	 * @param groupList group config beans that can be selected.
	 * @param fromQueueDest when true, groups are not listed.
	 */

	public PrincipalChooserDialog(JMAFrame parent, Object[] userList, Object[] groupList, boolean fromQueueDest)
	{
		// The name arrays and m_routingPrincipals must be set before myInit, because myInit calls
		// updateList, which reads them.
		super(parent,"policy-acl-list");
		m_groupNames = getUserGroupNames(groupList,false);
		m_userNames = getUserGroupNames(userList, true);
		m_routingPrincipals = fromQueueDest;
		myInit();
		setModal(true);
	}

	
	private Object[] getUserGroupNames(Object [] configBeans, boolean queryUserName)
	{
		Vector allNames = new Vector();
		
		// Any exception stops collection and keeps the names gathered so far; a null array gives
		// an empty result.
		try 
		{
			String prefix = queryUserName?USER_PREFIX:GROUP_PREFIX;
			IConfigPath configPath = queryUserName?USER_NAME:GROUP_NAME;
			
			for (int j = 0; j < configBeans.length; ++j) 
			{
				String newName = (String)((IConfigBean)configBeans[j]).getAttribute(configPath);
				// A null attribute becomes prefix + "null" by string concatenation.
				allNames.addElement(prefix + newName);
			}
		}
		catch(Exception e)
		{
		}
		
		return( allNames.toArray());
	}
	
	
	private static String getRidPrefix(String source)
	{
		// Always cuts GROUP_PREFIX.length() characters. This also strips user names only because
		// both prefixes are three characters long.
		return source.substring(GROUP_PREFIX.length());
	}
	
	private static String getRidPrefix(Object source)
	{
		if (source == null)
		{
			// No selection, for example when the dialog is cancelled, reads as an empty name.
			return "";
		}
		
		return getRidPrefix(source.toString());
	}
	
	
	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.JMADialog#maInitialize()
	 */
	protected void maInitialize()
	{
	}

	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.JMADialog#maCleanup()
	 */
	protected void maCleanup()
	{
		PreferenceManager pm = PreferenceManager.getInstance();
		// Stores the filter choices so the next dialog opens with the same boxes ticked.
		pm.setBoolean("view", "userPrincipals", m_showUsers.isSelected(), false);
		pm.setBoolean("view", "systemPrincipals", m_showSystem.isSelected(), false);
	}
	
	private void myInit()
	{
		PreferenceManager pm = PreferenceManager.getInstance();
		// Both preferences default to false, so a first open lists only non-system groups.
		m_showUsers = new JCheckBox("Include Users", pm.getBoolean("view", "userPrincipals", false));
		m_showSystem = new JCheckBox("Show System Principals", pm.getBoolean("view", "systemPrincipals", false));
		m_aclList = new JList();
		m_aclList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The check boxes must exist before this call, since updateList reads their state.
		updateList(); // set default filter
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(""));
		panel.add(new ExtendedJScrollPane(m_aclList), BorderLayout.CENTER);
		JPartitionPanel optionsPanel = new JPartitionPanel(true, "p,p", null);
		optionsPanel.add(m_showUsers);
		optionsPanel.add(m_showSystem);
		panel.add(optionsPanel, BorderLayout.SOUTH);
		getContentPane().add(BorderLayout.CENTER, panel);
		// The renderer strips the prefixes and picks the icon, so the model keeps the prefixed
		// strings.
		m_aclList.setCellRenderer(new ACLCellRenderer());
		m_aclList.addListSelectionListener(this);
		
		// Each toggle rebuilds the whole model, which clears the current selection.
		ActionListener filterListener = new FilterActionListener();
		m_showUsers.addActionListener(filterListener);
		m_showSystem.addActionListener(filterListener);

		// special case for multiclick to allow quick selections
		m_aclList.addMouseListener(new MouseAdapter()
		{
           public void mouseClicked(MouseEvent e) {
               // Goes through the OK button so OKAction records the selection before the dialog
               // closes.
               if (e.getClickCount() == 2) {
                   ((JButtonPanel)getButtonPanel()).getButton((String)m_okAction.getValue("ActionCommandKey")).doClick();
              }
           }
       });
	}


	/**
	 * Returns the item that was selected from the dialog when it was closed with the OK button.
	 * @return  
	 */
	public String getSelectedItem()
	{
		// Name without its user or group prefix, or "" if OK was never accepted.
		return getRidPrefix(m_selectedItem);
	}
	
	/**
	 * Returns the item that was selected from the dialog when it was closed with the OK button.
	 * This string is NOT stripped of the prefix which determines the user vs. group flag.
	 * @return  
	 */
	public String getSelectedItemWithPrefix()
	{
		// Null unless the dialog was closed with OK.
		return (String)m_selectedItem;
	}
	
	/**
	 * Updates the list to only show selected elements.
	 */
	private void updateList()
	{
		DefaultListModel newModel = new DefaultListModel();
		if(!m_routingPrincipals)
		{
		for (int i = 0; i < m_groupNames.length; i++)
		{
			if (m_showSystem.isSelected())
			{
				newModel.addElement(m_groupNames[i]);
			}
			else
			{
				
				// A leading "$" after the prefix marks a system principal, e.g. "#^_$x" is hidden
				// unless "Show System Principals" is ticked.
				if (!getRidPrefix((String)m_groupNames[i] ).startsWith("$")) // don't show system objects
				{
					newModel.addElement(m_groupNames[i]);
				}
			}
		}
		}
		if (m_showUsers.isSelected())
		{
			for (int i = 0; i < m_userNames.length; i++)
			{
				if (m_showSystem.isSelected())
				{
					newModel.addElement(m_userNames[i]);
				}
				else
				{
				    if (!getRidPrefix((String)m_userNames[i] ).startsWith("$")) // don't show system objects
					{
						newModel.addElement(m_userNames[i]);
					}
				}
			}
		}
		// Sorting runs after filtering, so only the visible entries are ordered.
		newModel = sort(newModel);
		m_aclList.setModel(newModel);
	}
	
	private DefaultListModel sort(DefaultListModel newModel)
	{
		Vector sortList = new Vector();
		for (int i=0; i< newModel.getSize(); i++)
		{
			sortList.addElement(newModel.get(i));
		}
		// The copy has the same size as the model, so its indexes line up with the model's on
		// write-back.
		Collections.sort(sortList, new PrincipalComparator());
		
		for (int i=0; i< newModel.getSize(); i++)
		{
			// Identity check skips slots whose object has not moved, avoiding needless change
			// events.
			if(newModel.getElementAt(i)!=sortList.elementAt(i))
			{
				newModel.set(i, sortList.elementAt(i));
			}
		}
		
		return newModel;
	}
	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		if (e.getSource() == m_aclList)
		{
			// Any selection change enables OK; OKAction still checks that an index is selected.
			m_okAction.setEnabled(true);
		}
	}

	public Action[] getButtonActions()
	{
		// OK is created here and starts disabled until the user selects an entry.
		m_okAction = new OKAction(getDefaultOKAction());
		m_okAction.setEnabled(false);		
		return new Action[] { m_okAction, getDefaultCancelAction()};
	}
	
	class OKAction extends BasicGuiAction 
	{
		Action m_target;
		public OKAction(Action target)
		{
			super("dialog.ok");
			m_target = target;
		}

		public void actionPerformed(ActionEvent arg0)
		{
			// With nothing selected, OK does nothing and the dialog stays open.
			if (m_aclList.getSelectedIndex() >= 0)
			{
				// The selection is captured before the default OK action runs.
				m_selectedItem = m_aclList.getSelectedValue();
				m_target.actionPerformed(arg0);
			}
		}
	}
	
	class FilterActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent ae)
		{
			updateList();
			// The rebuilt model has no selection, so OK is disabled again.
			m_okAction.setEnabled(false);
		}
	}

	/**
	 * Custom cell renderer that shows the user/group icon and strips the prefixes
	 * from the names.
	 */
	class ACLCellRenderer extends JLabel implements ListCellRenderer
	{
	    public ACLCellRenderer()
		{
			// JLabel is not opaque by default; without this the selection background would not
			// paint.
			setOpaque(true);
		}

		/* (non-Javadoc)
		 * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			String label = value.toString(); 
			// Anything without the group prefix gets the user icon.
			String iconKey = (label.startsWith(GROUP_PREFIX))? "AUTHENTICATION_GROUP" : "AUTHENTICATION_USER";
			setIcon(ResourceManager.getTypeIcon(getClass(), iconKey));
			
			 if (isSelected) 
			 {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			 } 
			 else 
			 {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			 }
            
			setText(getRidPrefix(label));
			return this;
		}
	}
	
	/**
	 * 
	 * Simple comparator for sorting the principals by name 
	 */
	class PrincipalComparator implements Comparator 
	{
		public int compare(Object o1, Object o2) 
		{
			// Compares names without their prefixes, so users and groups interleave by name in
			// locale-aware order.
			return Collator.getInstance().compare(getRidPrefix(o1), getRidPrefix(o2));
		}
		
		public boolean equals(Object o) 
		{
			return Collator.getInstance().equals(o);
		}
	}
}
