/*
 * Builds a modal dialog for picking one user or group name from a list made from two arrays of
 * config beans. The constructor turns each bean into a display string carrying a type prefix;
 * updateList then filters those strings by the two checkboxes and the routing flag and shows them
 * sorted. Selecting a row enables OK; OK, or a double-click, stores the chosen prefixed string,
 * which the getters return with or without its prefix. The checkbox states are read from
 * PreferenceManager when the dialog is built and written back in maCleanup.
 */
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
 * Authorization Policy ACL List Dialog class
 */
// NOTE: groups carry the #^_ prefix and users the ^@_ prefix.
// The prefixes are never displayed.
public class PricipalChooserDialog extends JMADialog
	implements ListSelectionListener
{
	/**
	 * Attribute paths read from each bean in getUserGroupNames: USER_NAME for the users array,
	 * GROUP_NAME for the groups array.
	 */
	public  static final IConfigPath USER_NAME	= ConfigFactory.createConfigPath("USER_NAME");
	public  static final IConfigPath GROUP_NAME	= ConfigFactory.createConfigPath("GROUP_NAME");

	private JList		m_aclList;
	private JCheckBox	m_showUsers;
	private JCheckBox	m_showSystem;
	/**
	 * Prefixed names built once in the constructor; updateList only filters these strings and
	 * never reads the beans again.
	 */
	private Object[]   	m_userNames;
	private Object[]	m_groupNames;
	/**
	 * Holds the prefixed list value chosen through OKAction; stays null until OK runs with a row
	 * selected.
	 */
	private Object  	m_selectedItem;
	private Action		m_okAction;
	/**
	 * When true, updateList leaves out every group and the list can only ever show users.
	 */
	private boolean 	m_routingPrincipals = false;

	/**
	 * Both prefixes are three characters long, and getRidPrefix relies on that to strip either one
	 * with a single substring call.
	 */
	public static final String GROUP_PREFIX = "#^_";
	public static final String USER_PREFIX = "^@_";

	/////////////////////////////////////////////////////////////////////////
	//	INNER CLASSES
	/////////////////////////////////////////////////////////////////////////
	class ACLCellRenderer extends JLabel implements ListCellRenderer
	{
		public ACLCellRenderer()
		{
			setOpaque(true);
		}
		public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
		{
			// Both the icon choice and the shown text come from the prefixed string, so the prefix
			// decides user versus group without looking at the source bean.
			String valueName = value.toString();
			String icon;
			if(valueName.startsWith(GROUP_PREFIX))
				icon="MF_AUTHENTICATION_GROUP";
			else
				icon="MF_AUTHENTICATION_USER";

			setIcon(ResourceManager.getTypeIcon(getClass(), icon));

			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// For "#^_admins" the label reads "admins".
			setText(getRidPrefix(valueName));

			return this;
		}
	}

	class FilterActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// A new list model replaces the old one and carries no selection, so OK is disabled
			// until the user picks a row again.
			updateList();
			m_okAction.setEnabled(false);
		}
	}

	class OKAction extends BasicGuiAction
	{
		Action m_target;
		public OKAction(Action target)
		{
			super("AuthorizationPolicyACLListDialog.ok");
			m_target = target;
		}
		public void actionPerformed(ActionEvent $e)
		{
			// Nothing is stored and the target action is not run when no row is selected, so
			// m_selectedItem keeps its earlier value.
			if(m_aclList.getSelectedIndex() >= 0)
			{
				m_selectedItem = m_aclList.getSelectedValue();
				m_target.actionPerformed($e);
			}
		}

	}

	/////////////////////////////////////////////////////////////////////////
	//	CONSTRUCTOR
	/////////////////////////////////////////////////////////////////////////

	public PricipalChooserDialog(JMAFrame parent, Object users[], Object groups[], boolean routingPrincipals)
	{
		super(parent, "policy-acl-list");
		// Both name arrays and the routing flag must be set before myInit, because myInit calls
		// updateList, which reads all three.
		m_groupNames = getUserGroupNames(groups, false);
		m_userNames = getUserGroupNames(users, true);
		m_routingPrincipals = routingPrincipals;
		myInit();		
		setModal(true);
	}
	
	/**
	 * Example: a group bean whose GROUP_NAME is "admins" becomes "#^_admins". When an exception
	 * ends the loop, the names added before it are still returned, and a null array yields an
	 * empty result.
	 */
	private Object[] getUserGroupNames(Object users[], boolean isUser)
	{
	    java.util.Vector names = new java.util.Vector();
	    try
	    {
        	String prefix;
        	IConfigPath cp;
        	if(isUser)
        	{
        	    prefix = USER_PREFIX;
        	    cp = USER_NAME;
        	}
        	else
        	{
            	prefix = GROUP_PREFIX;
            	cp = GROUP_NAME;
        	}            	
    		for(int i = 0; i < users.length; i++)
    		{
    			String configName = (String)((IConfigBean)users[i]).getAttribute(cp);
    			names.addElement(prefix + configName);
    		}		
	    } catch (Exception e) 
        { 
	        // keep the names collected so far
	    }
	    return names.toArray();
	}
	
	/////////////////////////////////////////////////////////////////////////
	//	PRIVATE
	/////////////////////////////////////////////////////////////////////////

	private static String getRidPrefix(final String name)
	{
		// NOTE: both prefixes have the same length
		return name.substring(GROUP_PREFIX.length());
	}
	/**
	 * Null maps to "", so getSelectedItem returns "" before any OK.
	 */
	private static String getRidPrefix(final Object obj)
	{
	    if (obj == null) return "";
		return getRidPrefix(obj.toString());
	}

	protected void maInitialize(){}
	protected void maCleanup() 
	{
	    PreferenceManager pm = PreferenceManager.getInstance();
	    // These keys and the "view" section are the same ones myInit reads for the checkboxes'
	    // starting state.
	    pm.setBoolean("view", "userPrincipals", m_showUsers.isSelected(), false);
	    pm.setBoolean("view", "systemPrincipals", m_showSystem.isSelected(), false);
	}

	private void myInit()
	{
	    PreferenceManager pm = PreferenceManager.getInstance();
		//////////////////////////////////////////////
		// Core
		//////////////////////////////////////////////

		m_showUsers = new JCheckBox("Include Users", pm.getBoolean("view", "userPrincipals", false));
		m_showSystem = new JCheckBox("Show System Principals", pm.getBoolean("view", "systemPrincipals", false));

		m_aclList  = new JList();
		m_aclList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Both checkboxes must exist before this call, since updateList reads their selected
		// state.
		updateList();

		// main layout
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.add(new ExtendedJScrollPane(m_aclList), BorderLayout.CENTER);
	    JPartitionPanel optionsPanel = new JPartitionPanel(true, "p,p", null);
	    optionsPanel.add(m_showUsers);
	    optionsPanel.add(m_showSystem);
	    mainPanel.add(optionsPanel, BorderLayout.SOUTH);

		//////////////////////////////////////////////
		// finalize
		//////////////////////////////////////////////
		getContentPane().add(BorderLayout.CENTER, mainPanel);

		m_aclList.setCellRenderer(new ACLCellRenderer());
		m_aclList.addListSelectionListener(this);

		FilterActionListener fal = new FilterActionListener();
		m_showUsers.addActionListener(fal);
		m_showSystem.addActionListener(fal);

		// A double-click clicks the button bound to the OK action's command, so it takes the same
		// path as pressing OK.
		m_aclList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent me)
			{
				if(me.getClickCount() == 2)
				{
					JButtonPanel bp = (JButtonPanel)getButtonPanel();
					bp.getButton((String)m_okAction.getValue(Action.ACTION_COMMAND_KEY)).doClick();
				}
			}
		});
	}

	/////////////////////////////////////////////////////////////////////////
	//	PUBLIC
	/////////////////////////////////////////////////////////////////////////
	public String getSelectedItem()
	{
		// Strips the prefix, giving "admins" for "#^_admins".
		return getRidPrefix(m_selectedItem);
	}
	public String getSelectedItemWithPrefix()
	{
	    // Returns the stored value untouched, prefix included, or null if OK never stored a value.
	    return (String)m_selectedItem;
	}
	private void updateList()
	{
		DefaultListModel aclModel = new DefaultListModel();
		if(!m_routingPrincipals)
    		for(int i = 0; i < m_groupNames.length; i++)
    		{
    			if(m_showSystem.isSelected())
    				aclModel.addElement(m_groupNames[i]);
    			else
    			{
    				// A name whose prefix-free form begins with "$" counts as a system principal:
    				// "#^_$everyone" is hidden unless Show System Principals is checked, while
    				// "#^_admins" is always listed.
    				String name = getRidPrefix((String)m_groupNames[i]);
    				if( !name.startsWith("$"))
    					aclModel.addElement(m_groupNames[i]);
    			}
    		}
		// Users are added only when Include Users is checked, using the same "$" rule as groups.
		if(m_showUsers.isSelected())
		for(int i = 0; i < m_userNames.length; i++)
		{
			if(m_showSystem.isSelected())
				aclModel.addElement(m_userNames[i]);
			else
			{
				String name = getRidPrefix((String)m_userNames[i]);
				if( !name.startsWith("$"))
					aclModel.addElement(m_userNames[i]);
			}
		}


		// Groups and users end up mixed in one order, since sorting ignores the prefix.
		m_aclList.setModel(sort(aclModel));
	}

	////////////////////////////////////////////////////////////////////////////
	//	INNER CLASS
	/// SORT SUPPORT
	////////////////////////////////////////////////////////////////////////////
	class PrincipalComparator implements Comparator
	{
		/**
		 * Create an <tt>Comparator</tt> that can be used to sort using the
		 * <tt>java.text.Collator</tt> for the default locale.  This comparator
		 * skips sorting on principal prefix.
		 * @see java.text.Collator
		 */
		public PrincipalComparator()
		{
		}

		public int compare(Object o1, Object o2)
		{
			// Compares the names with their prefixes removed, so "#^_b" and "^@_a" sort as "b" and
			// "a", using the default locale's collation.
			return Collator.getInstance().compare(getRidPrefix(o1), getRidPrefix(o2));
		}

		public boolean equals(Object obj)
		{
			return Collator.getInstance().equals(obj);
		}
	}

	private DefaultListModel sort(DefaultListModel modelToSort)
	{
		// get unsorted vector
		Vector unsorted = new Vector();
		// Sorts a copy of the entries, then writes back into the same model only the positions
		// whose element reference changed, and returns that same model.
		for (int cnt = 0; cnt < modelToSort.getSize(); cnt++)
		{
			unsorted.addElement(modelToSort.get(cnt));
		}

		Collections.sort(unsorted, new PrincipalComparator());

		for (int cnt = 0; cnt < modelToSort.getSize(); cnt++)
		{
			if (modelToSort.getElementAt(cnt) != unsorted.elementAt(cnt))
			{
				modelToSort.set(cnt, unsorted.elementAt(cnt));
			}
		}

		return modelToSort;
	}

	////////////////////////////////////////////////////////////////////////////////
	// ListSelectionListener
	////////////////////////////////////////////////////////////////////////////////
   	public void valueChanged(ListSelectionEvent e)
   	{
   		if(e.getSource() == m_aclList)
   		{
   			// Any selection change on the list enables OK; clearing a selection does not disable
   			// it here.
   			m_okAction.setEnabled(true);
   		}
   	}

	/**
	 * Override this method to return standard or custom Action objects
	 */
	public Action [] getButtonActions()
	{
		// m_okAction is assigned only here, and the filter listener, the selection listener and
		// the double-click handler all use it.
		m_okAction =  new OKAction(getDefaultOKAction());
		m_okAction.setEnabled(false);
		return new Action [] {m_okAction, getDefaultCancelAction()};
	}
}
