/*
 * Edits the list of permission entries held by a PermissionsList in a dialog with a sorted
 * principal list, a scope combo box and a grid of allow/deny check boxes built from the model's
 * available permission types. Selecting a principal stores the entry in the shared field current,
 * and renderDetails copies its scope and permission bits into the widgets. The widget listeners
 * write changes back into current and call modelChanged, which enables OK. The itsMe flag is held
 * true while widgets are updated from code, so the listeners skip the events those updates raise.
 * maInitialize builds the widgets and loads the data; getModel writes the edited list back into
 * the PermissionsList.
 */
package com.bradetec.ma.gui.perms;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.PrincipalChooserDialog;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.Utils;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.IConfigBean;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PermissionsDialog extends JMADialog
{
	
    private JList principalsList;
    private DefaultListModel listModel;
    private JButton addButton;
    private JButton deleteButton;
    private JComboBox scopesCombo;
    /**
     * One row per available permission type: column 0 is the allow box and column 1 the deny box,
     * and each box carries its bit mask as an Integer client property under chkBoxBit.
     */
    private JCheckBox permissionChx[][];
    /**
     * Client property key prefixed with the class name so it is unlikely to clash with other
     * properties stored on the check boxes.
     */
    private static final String chkBoxBit = PermissionsDialog.class.getName()+".checkBoxBit";
    private PermissionsList permsModel;
    /**
     * Entry being edited, or null when no principal is selected; the scope and check box listeners
     * write into it.
     */
    private AbstractPermissions current;
	/**
	 * Guard that is true while renderPerms or renderScope update widgets, so listeners ignore the
	 * events caused by those updates.
	 */
	private boolean itsMe = false;

    private IPlugin plugin;
    /**
     * The enabled state of this action doubles as the dirty flag: maInitialize disables it,
     * modelChanged enables it, and canClose reads it.
     */
    private MyOKAction okAction = new MyOKAction(this);

    
    public PermissionsDialog(IPlugin plugin, PermissionsList listModel, JMAFrame owner, String caption)
    {
        super(owner, caption);
        this.plugin = plugin;
        this.permsModel = listModel;
    }

    /**
     * Stacks the principals, scope and permission panels in one column; only the permission panel
     * gets vertical weight, so it takes any extra height.
     */
    protected void maInitialize()
    {
        Container cp = getContentPane();
        
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5,5,5,5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTH;
        panel.add(makePrincipalsPanel(), gc);
        
        gc.gridy++;
        panel.add(makeScopesPanel(), gc);
        
        gc.gridy++;
        gc.weighty = 1.0;
        panel.add(makePermsPanel(), gc);

        cp.add(panel);
        
        // SortedListModel sorts the list it is given in place by principal name, ignoring case,
        // and then copies it into the Swing model.
        listModel = new SortedListModel(this, permsModel.getPermissions(), new PrincipalsComparator());

        principalsList.setModel(listModel);
        scopesCombo.setModel(new DefaultComboBoxModel(this.permsModel.getAvailableScopeTypes()));
        
        // Selecting index 0 fires the selection listener, which sets current and renders it; with
        // no entries, rendering null clears and disables the scope and check box widgets.
        if (!listModel.isEmpty())
        {
            // select first one in list
            principalsList.setSelectedIndex(0);
        }
        else
        {
            // nothing selected
            renderDetails(current);
        }
        deleteButton.setEnabled(!listModel.isEmpty());
        // Disabled last so the dialog opens with no pending changes; renderScope's combo updates
        // are ignored by the itsMe guard and do not enable it.
        okAction.setEnabled(false);
    }
    
    protected void maCleanup()
    {
    }

    public Action[] getButtonActions()
    {
        return new Action[] {okAction, getDefaultCancelAction()};
    }

    /**
     * Replaces the model's permissions with the entries in their current sorted display order and
     * returns the same PermissionsList object.
     */
    public PermissionsList getModel()
    {
        List l = Arrays.asList(listModel.toArray());
        permsModel.setPermissions(l);
        return permsModel;
    }

    private JPanel makePermsPanel()
    {
        JPanel permsPanel = new JPanel(new GridBagLayout());
        permsPanel.setBorder(BorderFactory.createTitledBorder("Permissions"));
        
        JLabel allowLbl = new JLabel("Allow");
        permsPanel.getFont();
        JLabel denyLbl = new JLabel("Deny");
        
        
        // Header row: an empty label with weight 1 in column 0 and Allow/Deny labels with weight
        // 0.01, so nearly all spare width goes to the name column.
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(5,5,5,5);
        gc.gridx = 0;
        gc.gridy = 0;
        gc.weightx = 1.0;
        gc.fill = GridBagConstraints.HORIZONTAL;
        permsPanel.add(new JLabel(), gc);
        gc.gridx++;
        gc.weightx = 0.01;
        permsPanel.add(allowLbl, gc);
        gc.gridx++;
        permsPanel.add(denyLbl, gc);
        
        final PermissionsList.PermissionType[] permissions = permsModel.getAvailablePermissionTypes();
        permissionChx = new JCheckBox[permissions.length][2];
        
        ActionListener al = new ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                if (itsMe) return;
                try
                {
                	itsMe = true;
                	// Each box stores its own bit, so one listener serves every allow and deny
                	// box: checked adds that bit to current, unchecked removes it.
                	JCheckBox chkBox = (JCheckBox)e.getSource();
	                // set the permissions based on the settings of the checkBoxes
	                if (chkBox.isSelected())
	                    current.addPermissionBit(((Integer)chkBox.getClientProperty(chkBoxBit)).intValue());
	                else
	                    current.removePermissionBit(((Integer)chkBox.getClientProperty(chkBoxBit)).intValue());
	                // Re-reads the bits from the entry so every box shows what the entry now
	                // holds, including any other bits it changed; renderPerms also clears itsMe in
	                // its own finally block.
	                renderPerms(current);
	                modelChanged();
                }
                finally
                {
                	itsMe = false;
                }
            }
        };
        
        for(int i=0; i<permissions.length; i++)
        {
            // Rows start at gridy 1 because row 0 holds the header labels.
            gc.gridy++;
            String name = permissions[i].name;
            
            permissionChx[i][0] = new JCheckBox();
            permissionChx[i][0].putClientProperty(chkBoxBit, new Integer(permissions[i].allowBit));
            permissionChx[i][0].addActionListener(al);
            permissionChx[i][1] = new JCheckBox();
            permissionChx[i][1].putClientProperty(chkBoxBit, new Integer(permissions[i].denyBit));
            permissionChx[i][1].addActionListener(al);
            
            gc.gridx = 0;
            permsPanel.add(new JLabel(name), gc);
            gc.gridx++;
            permsPanel.add(permissionChx[i][0], gc);
            gc.gridx++;
            permsPanel.add(permissionChx[i][1], gc);
        }
        
        return permsPanel;
    }
    
    private JPartitionPanel makeScopesPanel()
    {
        JPartitionPanel scopesPanel = new JPartitionPanel(false, "p,r", null);
        
        scopesCombo = new JComboBox();
        scopesCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
	            // JComboBox raises action events when renderScope sets the selection from code;
	            // the guard keeps those from overwriting current's scope.
	            if (itsMe) return;
	            
	            PermissionsList.ScopeType selectedScope = (PermissionsList.ScopeType)scopesCombo.getSelectedItem();
	            
	            // Replaces the whole scope bit set with the bits of the chosen scope type.
	            current.setScopeBits(selectedScope.getBits());
	            modelChanged();
            }
        });
        scopesPanel.addRow("Scope", scopesCombo);

        return scopesPanel;
    }
    
    private JPartitionPanel makePrincipalsPanel()
    {
        JPartitionPanel principalsPanel = new JPartitionPanel(false, "r", "Principals");
        
        principalsList = new JList();
        principalsList.setCellRenderer(new PrincipalCellRenderer(this));
        principalsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        principalsList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent e)
                {
                    // Ignores intermediate events while the user is still changing the selection,
                    // so each final selection is rendered once.
                    if (e.getValueIsAdjusting()) return;
                    int selection = principalsList.getSelectedIndex();
                    if (selection >= 0)
                        current = (AbstractPermissions)listModel.getElementAt(selection);
                    else
                        current = null;
                    renderDetails(current);
                    
                }
            });
        
        JScrollPane listScrollPane = new ExtendedJScrollPane(principalsList);
        // The scroll pane's preferred and minimum size are taken from the list before any entries
        // are loaded.
        Dimension size = principalsList.getPreferredScrollableViewportSize();
        listScrollPane.setPreferredSize(size);
        listScrollPane.setMinimumSize(size);
        
        addButton = new JButton("Add...");
        addButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {

                    // offer the domain users and groups that are not configured yet
                    Set userConfigBeans =  Utils.getDomainUsers(
                            ManagementSecurityUtils.getSecurityDomain(plugin),
                            plugin.getPluginContext().getConfigContext().getConfigServer(), true);
                    // Filters out users already in the list; matching is by name only, whether the
                    // existing entry is a user or a group.
                    removeExistingPrincipals(userConfigBeans, true);
                    Object[] users = userConfigBeans.toArray();

                    Set groupConfigBeans =  Utils.getDomainGroups(
                            ManagementSecurityUtils.getSecurityDomain(plugin),
                            plugin.getPluginContext().getConfigContext().getConfigServer(), true);
                    removeExistingPrincipals(groupConfigBeans, false);
                    Object[] groups = groupConfigBeans.toArray();


                    PrincipalChooserDialog dlg = new PrincipalChooserDialog(MgmtConsole.getMgmtConsole(), users, groups, false);
                    dlg.setVisible(true);
                    // Any close other than OK leaves the list unchanged.
                    if (dlg.getCloseCommand() != JOptionPane.OK_OPTION) return;
                    
                    String name = dlg.getSelectedItem();
                    // we need to check wether added one is a group or not
                    // so "^@_" prefix is added to chosen item if its a group
                    // by introducing this dependency we make it easy to check
                    // to which array chosen item belongs to ! 
                    String role = dlg.getSelectedItemWithPrefix();
                    // The chooser marks groups with the "^@_" prefix, which is the only way this
                    // code tells whether the chosen name is a user or a group.
                    boolean isGroup = role.startsWith("^@_");
                    

                    AbstractPermissions elem = permsModel.newPermissions(new AbstractPermissions.Principal(name, isGroup));
                    // The new entry gets the first available scope type; its permission bits are
                    // left as newPermissions sets them, and if those are zero the OK action will
                    // reject the entry until a box is checked.
                    elem.setScopeBits(permsModel.getAvailableScopeTypes()[0].getBits());
                    
                    // SortedListModel.addElement inserts at the sorted position, so the index must
                    // be looked up afterwards rather than assumed to be the end.
                    listModel.addElement(elem);
                    
                    // Selecting the entry fires the selection listener, which makes it current and
                    // renders it.
                    principalsList.setSelectedIndex(listModel.indexOf(elem));
                    deleteButton.setEnabled(true);
                    
                    modelChanged();
                }
            });
        
        deleteButton = new JButton("Delete");
        deleteButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    int selectedIndex = principalsList.getSelectedIndex();
                    // Removes only when a valid entry is selected; with no selection nothing is
                    // removed and no change is recorded.
                    if (selectedIndex > -1 && selectedIndex<listModel.getSize()) {
                        listModel.remove(selectedIndex);
                        modelChanged();
                    }
        
                    // Selects the previous neighbour: deleting index 3 selects 2, while deleting
                    // index 0 selects the new index 0; with no prior selection (-1), Math.max
                    // gives 0.
                    if (listModel.getSize() > 0) {
                        principalsList.setSelectedIndex(Math.max(0, selectedIndex - 1));
                    } else {
                        // List is now empty: clear and disable the detail widgets and the Delete
                        // button.
                        current = null;
                        renderDetails(current);
                        deleteButton.setEnabled(false);
                    }
                }
            });
            
        JPartitionPanel addDelPanel = JPartitionPanel.merge("p,p,r", true, 5, 0, 0, new JComponent[]{addButton, deleteButton});
        
        
        principalsPanel.add(JPartitionPanel.merge("r,p", false, new JComponent[]{listScrollPane, addDelPanel}));
        
        return principalsPanel;
    }

    
    /**
     * Scope first, then permissions; passing null clears and disables all detail widgets.
     */
    private void renderDetails(AbstractPermissions current)
    {
        renderScope(current);
        renderPerms(current);
    }

    private void renderPerms(AbstractPermissions current)
    {
        // A null entry yields 0 bits, so every box ends up unchecked and disabled.
        int permissions = current==null ? 0 : current.getPermissionsBits();
        itsMe = true;
        try
        {
	        for(int i=0; i<permissionChx.length; i++)
	        {
	            JCheckBox[] chxs = permissionChx[i];
	            {
		            JCheckBox chx = chxs[0];
		            int bit = ((Integer)chx.getClientProperty(chkBoxBit)).intValue();
		            // A box is checked only when all bits of its mask are set: mask 4 with
		            // permissions 6 gives 4 & 6 = 4, so checked; with permissions 3 gives 0, so
		            // unchecked.
		            chx.setSelected((bit & permissions) == bit);
		            chx.setEnabled(current != null);
	            }
	            {
		            JCheckBox chx = chxs[1];
		            int bit = ((Integer)chx.getClientProperty(chkBoxBit)).intValue();
		            chx.setSelected((bit & permissions) == bit);
		            chx.setEnabled(current != null);
	            }
	        }
        }
        finally
        {
        	itsMe = false;
        }
    }
    
    private void renderScope(AbstractPermissions current)
    {
        int scope = current==null ? 0 : current.getScopeBits();
        PermissionsList.ScopeType[] scopes = this.permsModel.getAvailableScopeTypes();
        itsMe = true;
        
        try {
        	// Looks for a scope type whose bits equal the entry's bits exactly; the first match is
        	// selected and the method returns.
        	if (current!=null) {
                for (int i=0; i<scopes.length; i++)
    	        {
    	            if (scopes[i].getBits() == scope)
    	            {
    	                scopesCombo.setSelectedIndex(i);
    	                return;
    	            }
    	        }
        	}
            // Reached when current is null or no scope type matches; the combo then shows no
            // selection but stays enabled if current is set.
            scopesCombo.setSelectedIndex(-1);
        }
        finally
        {
            // Runs on the early return too, so the combo's enabled state always follows whether an
            // entry is selected.
            scopesCombo.setEnabled(current!=null);
        	itsMe = false;
        }
    }
    
    private void modelChanged()
    {
        // Only ever enables OK; nothing in the dialog disables it again after maInitialize.
        okAction.setEnabled(true);
    }

    // Override to provide your own question to user about unsaved changes
    protected boolean canClose()
    {
        // if changed then ask for confirmation
        int answer = JOptionPane.YES_OPTION;
        // An enabled OK action means edits have not been applied, and only then is the user asked.
        if (okAction.isEnabled())
        {
            answer = JOptionPane.showConfirmDialog(this, 
                   "There are unapplied changes.\nAre you sure you want to cancel?",
                   "Confirm Cancel", 
                   JOptionPane.YES_NO_OPTION,
                   JOptionPane.WARNING_MESSAGE);
        }
        // With no pending changes the default YES answer lets the dialog close without asking.
        return (answer == JOptionPane.YES_OPTION);
    }
    
    /**
     * Validates the entries before passing control to the dialog's default OK action.
     */
    static public class MyOKAction extends BasicGuiAction 
    {
        private final PermissionsDialog owner;
        public MyOKAction(PermissionsDialog owner)
        {
            super("dialog.ok");
            this.owner = owner;
        }
        public void actionPerformed(ActionEvent e)
        {
            // Checks every entry; the first one with no permission bits at all shows a warning and
            // returns, so the dialog stays open. Scope bits do not count toward this check.
            Enumeration elements = owner.listModel.elements();
            while (elements.hasMoreElements())
            {
                AbstractPermissions ap = (AbstractPermissions)elements.nextElement();
                if (ap.getPermissionsBits() == 0)
                {
                    JOptionPane.showMessageDialog(owner, "No permissions have been set for "+ap.getPrincipal().getName(),
                            "Invalid permissions", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }
            // Reached only when every entry has at least one permission bit set.
            owner.getDefaultOKAction().actionPerformed(e);
        }
    }
    
     // remove configured principals from list of possible principals
     private void removeExistingPrincipals (Set<IConfigBean> principalsSet, boolean isUsers)
     {
         // The attribute read is the user name or group name, depending on isUsers; matching
         // entries are removed through the iterator so the set can be changed during the loop.
         for (Iterator<IConfigBean> it = principalsSet.iterator(); it.hasNext(); )
         {
             String principalName = (String)(it.next()).getAttribute( isUsers ? 
                     PrincipalChooserDialog.USER_NAME 
                     : PrincipalChooserDialog.GROUP_NAME);          

             for (Enumeration<?> it2 = listModel.elements() ; it2.hasMoreElements(); )
              {
                  AbstractPermissions dcp = (AbstractPermissions)it2.nextElement();
                  if (dcp.getPrincipal().getName().equals(principalName))
                  {
                      // remove principal from the set
                     it.remove();
                     // Leaves the inner loop after one removal; calling it.remove again for the
                     // same element would throw IllegalStateException.
                     break;
                  }
              }
         }
     }


    /**
     * Orders entries by principal name, ignoring case, so "Admin" and "admin" compare as equal.
     */
    public class PrincipalsComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            AbstractPermissions p1 = (AbstractPermissions)o1;
            AbstractPermissions p2 = (AbstractPermissions)o2;
            return p1.getPrincipal().getName().compareToIgnoreCase(p2.getPrincipal().getName());
        } // compare(Object,Object)
    } // class PrincipalsComparator

    /**
     * Keeps entries ordered by the comparator; only addElement is overridden, so other insert or
     * set methods of DefaultListModel do not keep the order.
     */
    private static class SortedListModel extends DefaultListModel
    {
        private Comparator comparator;
        private final PermissionsDialog owner;
        public SortedListModel(PermissionsDialog owner, List list)
        {
            this(owner, list, null);
        }
        public SortedListModel(PermissionsDialog owner, List list, Comparator comparator)
        {
            this.owner = owner;
            this.comparator = comparator;
            if (comparator==null)
            {
                // Without a comparator the elements must be Comparable; either way the caller's
                // list is sorted in place.
                Collections.sort(list);
            }
            else
            {
                Collections.sort(list, comparator);
            }
            for (Object e : list)
            {
                // Calls the superclass directly because the list is already sorted, which avoids
                // the binary search in the overridden addElement.
                super.addElement(e);
            }
        }
        public void addElement(Object e)
        {
            Object[] arr = super.toArray();
            int index;
            if (comparator==null)
            {
                index = Arrays.binarySearch(arr, e);
            }
            else
            {
                index = Arrays.binarySearch(arr, e, comparator);
            }
            // binarySearch returns -(insertion point) - 1 when no equal element exists: a result
            // of -3 gives index 2. When an equal name is found, the new element goes in at that
            // index, before the match.
            index = index < 0 ? -index -1 : index;
            super.insertElementAt(e, index);
        }
    }

    /**
     * Adds an icon to each cell according to whether the entry's principal is a user or a group.
     */
    static class PrincipalCellRenderer extends DefaultListCellRenderer
    {
        private final PermissionsDialog owner;
        PrincipalCellRenderer(PermissionsDialog owner)
        {
            super();
            this.owner = owner;
        }
        
        public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
        {
            JLabel listCellRendererComponent = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            AbstractPermissions iap = (AbstractPermissions)value;
            // Any exception while getting the principal or loading an icon leaves the plain text
            // label without an icon.
            try {
                AbstractPermissions.Principal principal = iap.getPrincipal();
                if (principal.isUser())
                {
                    listCellRendererComponent.setIcon(ResourceManager.getIcon(this.getClass(), "type/AUTHENTICATION_USER"));
                }
                // Checked after isUser, so if both tests are true the group icon is the one shown.
                if (principal.isGroup())
                {
                    listCellRendererComponent.setIcon(ResourceManager.getIcon(this.getClass(), "type/AUTHENTICATION_GROUP"));
                }
            } catch (Exception e) {
                // no icon, never mind
            }
            return listCellRendererComponent;
        }
    }
}
