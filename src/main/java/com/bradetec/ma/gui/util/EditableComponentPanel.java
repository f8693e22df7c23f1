package com.bradetec.ma.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

/**
 * Defines a set of UI Panels that takes a component provides a scroller
 * and a set of buttons for Adding, Editting and removing elements from the panel
 */

public class EditableComponentPanel extends JPanel
{
	
	/**
	 * The scroller stays null when init() is told not to scroll, so getScroller() can return null.
	 */
	protected ExtendedJScrollPane	m_scroller	= null;
	protected JComponent			m_component	= null;
	
	protected JPanel 				m_panelButtons = null;
	
	protected JButton				m_buttonAdd = null;
	protected JButton				m_buttonRemove = null;
	protected JButton				m_buttonEdit = null;
	protected Icon					m_iconObject = null;

	/**
	 * These flags are fixed at construction and decide which of the three buttons init() tries to
	 * create; a button field can still be null if its action reports it cannot be displayed.
	 */
	protected boolean 				m_bAddAction = false;
	protected boolean 				m_bEditAction = false;
	protected boolean 				m_bRemoveAction = false;
	
	/**
	 * Modes for addButton(): any value other than ICONS_ONLY or LABELS_ONLY keeps both the icon
	 * and the text.
	 */
	public final static int ICONS_AND_LABELS	= 0;
	public final static int ICONS_ONLY			= 1;
	public final static int LABELS_ONLY			= 2;

	public EditableComponentPanel()
	{
		this(true, true, true);
	}
	
	/**
	 * Only records which buttons are wanted; nothing is built until a subclass calls init() after
	 * setComponent().
	 */
	public EditableComponentPanel(boolean bAddAction, boolean bEditAction, boolean bRemoveAction)
	{
		 m_bAddAction = bAddAction;
		 m_bEditAction = bEditAction;
		 m_bRemoveAction = bRemoveAction;
	}

	/**
	 * Must be called before init() and before setEnabled(), both of which dereference the
	 * component without a null check.
	 */
	public void setComponent(JComponent component)
	{
		m_component = component;
	}
	
	/** Icon to be displayed for Add/Edit/Remove Item in table
	 */
	public void setObjectIcon(Icon objectIcon)
	{
		m_iconObject = objectIcon;
	}

	/**
	 * Buttons that were never created stay null and are skipped, so this may be called before or
	 * after init().
	 */
	public void setEnabled(boolean bEnabled)
	{
		m_component.setEnabled(bEnabled);
		if (m_buttonAdd != null)
		{
			m_buttonAdd.setEnabled(bEnabled);
		}
		if (m_buttonRemove != null)
		{
			m_buttonRemove.setEnabled(bEnabled);
		}
		if (m_buttonEdit != null)
		{
			m_buttonEdit.setEnabled(bEnabled);
		}
		super.setEnabled(bEnabled);
	}
	
	/**
	 *  Sub classes should call this method to start the layout process. The 
	 *	buttons are orientated as specified and show either icons, labels or 
	 * 	both based on the iIconAndLabelMode.
	 */    
    protected void init(String sButtonOrientation, int iIconAndLabelMode)
    {
		init(sButtonOrientation, true, iIconAndLabelMode, true);
    }

    /**
     * Sub classes should call this method to start the layout process. The 
	 * buttons are orientated as specified. If bUseScrollAbility is true
     * the table is in a scroll pane otherwise it is added directly and
     * the table shows either icons, labels or both based on the iIconAndLabelMode.
     */
    protected void init(String sButtonOrientation, boolean bUseScrollAbility, int iIconAndLabelMode)
	{
    	init(sButtonOrientation, bUseScrollAbility, iIconAndLabelMode, true);
	}
	
	
	/**
	 *  Sub classes should call this method to start the layout process. The 
	 *	buttons are orientated as specified and show either icons, labels or 
	 * 	both based on the iIconAndLabelMode, and the component is added to the scroller.
	 */    
    protected void init(String sButtonOrientation, int iIconAndLabelMode, boolean bEnableEditOnDoubleClick)
    {
		init(sButtonOrientation, true, iIconAndLabelMode, bEnableEditOnDoubleClick);
    }

    /**
     * Sub classes should call this method to start the layout process. The 
	 * buttons are orientated as specified. If bUseScrollAbility is true
     * the table is in a scroll pane otherwise it is added directly and
     * the table shows either icons, labels or both based on the iIconAndLabelMode.
     */
    protected void init(String sButtonOrientation, boolean bUseScrollAbility, int iIconAndLabelMode, boolean bEnableEditOnDoubleClick)
	{
    	setLayout(new BorderLayout());
		
		if (bUseScrollAbility)
		{
			// create and add the scroller the children add the table
			m_scroller = new ExtendedJScrollPane(m_component);
			add(m_scroller, BorderLayout.CENTER);
		}
		else
		{
			add(m_component, BorderLayout.CENTER);
		}

		// The button panel is created lazily by addButton(), so when no action is requested there
		// is no button panel and getButtonPanel() returns null.
		if (m_bAddAction || m_bEditAction || m_bRemoveAction)
		{
			if (m_bAddAction)
			{
				m_buttonAdd = addButton(	new AddAction(),sButtonOrientation, iIconAndLabelMode);
			}

			if (m_bEditAction)
			{	
				m_buttonEdit = addButton(	new EditAction(),sButtonOrientation, iIconAndLabelMode);
			}

			if (m_bRemoveAction)
			{
				m_buttonRemove = addButton(	new RemoveAction(), sButtonOrientation, iIconAndLabelMode);
			}

			// Add double click handler for edit action if requested and there is an edit action 
			if (bEnableEditOnDoubleClick && m_bEditAction)
			{
				m_component.addMouseListener( new MouseAdapter() 
				{
					public void mouseClicked(MouseEvent e) 
					{
						if( e.getClickCount() == 2 
							&& canEnableEdit() )
						{
							onEdit();
						}
					}
				});
 			}

			// Subclass buttons are added after the standard ones, so they appear after Add, Edit
			// and Remove in the panel.
			addButtons();

			// align button widths for look
			Helper.equalize(m_panelButtons);
		}
	}
	
	/**
	 * Sub-classes should override this any buttons that they want added to the button panel
	 * based on the values of m_bAddAction, m_bEditAction, and m_bRemoveAction.
	 * Use the protected methods addButton() or addComponent() to add widgets to the button panel.
	 */
	protected void addButtons()
	{}
	
	/**
	 * Creates and add the button panel ina position (BorderLayout) if it doesn't exist yet 
	 * @param sButtonOrientation
	 */
	protected void createButtonPanel(String sButtonOrientation)
	{
		// Only the first call builds the panel; later calls keep its first position and layout,
		// whatever orientation they pass.
		if (m_panelButtons == null)
		{
			m_panelButtons = new JPanel();
			m_panelButtons.setBorder(new EmptyBorder(JPartitionPanel.BORDER_INSETS) );
			add(m_panelButtons, sButtonOrientation);
	
			// determine orientation of buttons and build component
			if (sButtonOrientation == BorderLayout.EAST || sButtonOrientation == BorderLayout.WEST)
			{	
				m_panelButtons.setLayout(new BoxLayout(m_panelButtons, BoxLayout.Y_AXIS));
			}
			else
			{
				m_panelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			}
		}
	}
	
	
    /**
     * Adds a button to the button panel, if the specified BasicResourceAction canDisplay()
     * @param	action	The action to be added
     * @param	iIconAndLabelMode controls whether the button should display only the icon
     * 			or label or both
     * @return	The newly added button or null if no button was created
     */
    protected JButton addButton(BasicResourceAction action, String sButtonOrientation, int iIconAndLabelMode) 
    {
    	// The panel is created even when the action cannot be displayed, so an empty panel can
    	// appear with no buttons in it.
    	createButtonPanel(sButtonOrientation);

    	JButton newButton = null;
    	if (action.canDisplay() )
    	{
    		newButton = addButton((Action)action, sButtonOrientation, iIconAndLabelMode);
    	}
    	
    	return newButton;
    }
	
	
    /**
     * Adds a button to the button panel
     * @param	action	The action to be added
     * @param	iIconAndLabelMode controls whether the button should display only the icon
     * 			or label or both
     * @return	The newly added button
     */
    protected JButton addButton(Action action, String sButtonOrientation, int iIconAndLabelMode) 
    {
    	createButtonPanel(sButtonOrientation);

    	JButton newButton = createButton(action);
		addComponent(newButton, sButtonOrientation);

		// The button is created with both icon and text from the action; one of them is cleared
		// afterwards to honour the mode.
		if (iIconAndLabelMode == LABELS_ONLY)
		{
			newButton.setIcon(null);
		}
		else if (iIconAndLabelMode == ICONS_ONLY)
		{
			newButton.setText(null);
		}
		
		return newButton;
    }

    protected JButton createButton(Action action)
    {
    	return new ExtendedJButton(action);
    }

    /**
     * Unlike addButton(), this does not create the panel itself, but addComponent() will if it is
     * missing.
     */
    protected JToggleButton addToggleButton(Action action, String sButtonOrientation, int iIconAndLabelMode) 
    {
    	JToggleButton newButton = new JToggleButton(action);
		addComponent(newButton, sButtonOrientation);

		if (iIconAndLabelMode == LABELS_ONLY)
		{
			newButton.setIcon(null);
		}
		else if (iIconAndLabelMode == ICONS_ONLY)
		{
			newButton.setText(null);
		}
		
		return newButton;
    }
    
    /**
     * Adds a component to the button panel
     * @param	component to be added
     */
    protected void addComponent(Component component, String sButtonOrientation) 
    {
    	if (m_panelButtons == null)
    	{
    		createButtonPanel(sButtonOrientation);
    	}
		m_panelButtons.add(component);
		// In a vertical column each component gets a 5 pixel strut after it, including the last
		// one.
		if (sButtonOrientation == BorderLayout.EAST || sButtonOrientation == BorderLayout.WEST)
		{	
			m_panelButtons.add(Box.createVerticalStrut(5));
		}
    }/*************************************************************************
     * UI State handling code
     *************************************************************************/
	
	/**
	 *  sets the UI State based on the users selections
	 */
	protected void setUIState()
	{
		if(m_bAddAction && m_buttonAdd != null)
		{
			if(m_buttonAdd.getAction() instanceof BasicResourceAction)
			{
				m_buttonAdd.setEnabled(((BasicResourceAction)m_buttonAdd.getAction()).isEnabled());
			}
			else
			{
				m_buttonAdd.setEnabled(canEnableAdd());
			}
		}
		if(m_bEditAction && m_buttonEdit != null)
		{
			if(m_buttonEdit.getAction() instanceof BasicResourceAction)
			{
				m_buttonEdit.setEnabled(((BasicResourceAction)m_buttonEdit.getAction()).isEnabled());
			}
			else
			{
				m_buttonEdit.setEnabled(canEnableEdit());
			}
		}
		if(m_bRemoveAction && m_buttonRemove != null)
		{
			if(m_buttonRemove.getAction() instanceof BasicResourceAction)
			{
				m_buttonRemove.setEnabled(((BasicResourceAction)m_buttonRemove.getAction()).isEnabled());
			}
			else
			{
				m_buttonRemove.setEnabled(canEnableRemove());
			}
		}
	}
	
	/*************************************************************************
	 * advanced get methods
	 *************************************************************************/	
	public JScrollPane getScroller()
	{
		return m_scroller;
	}
    public JComponent getComponent()
    {
    	return m_component;
    }

    public JPanel getButtonPanel()
    {
    	return m_panelButtons;
    }

    public JButton getAddButton()
    {
    	return m_buttonAdd;
    }
    
    public JButton getEditButton()
    {
    	return m_buttonEdit;
    }
    
    public JButton getRemoveButton()
    {
    	return m_buttonRemove;
    }
    
	/*************************************************************************
	 * onAction handlers 
	 *************************************************************************/
	
	protected void onAdd()
	{}
	
	protected void onRemove()
	{}

	protected void onEdit()
	{}
	
	/*************************************************************************
	 * Button enable/disable helper methods
	 *************************************************************************/
	protected boolean canEnableAdd()
	{
		return true;
	}
	
	protected boolean canEnableEdit()
	{
		return true;
	}
	
	protected boolean canEnableRemove()
	{
		return true;
	}
	
	protected boolean canDisplayAdd()
	{
		return true;
	}
	
	protected boolean canDisplayEdit()
	{
		return true;
	}
	
	protected boolean canDisplayRemove()
	{
		return true;
	}

	/*************************************************************************
	 *  Inner Classes	
	 *************************************************************************/
 
 	class AddAction extends BasicGuiAction
	{
		public AddAction()
		{
			super("editable_component.add");	// $NON-NLS-1$
			// The icon is read when the action is built, so setObjectIcon() only has an effect if
			// it is called before init().
			if (m_iconObject != null)
			{
				this.putValue(Action.SMALL_ICON, new ExtendedImageIcon(m_iconObject, ResourceManager.getIcon(this.getClass(), "newoverlay") ));
			}
		}
		
		public boolean isEnabled()
		{
			return canEnableAdd();	
		}

		public boolean canDisplay()
		{
			return canDisplayAdd();	
		}

		/**
		 * The state is refreshed after the handler, because the handler may change what is
		 * selected or present.
		 */
		public void actionPerformed(ActionEvent e)
		{
			onAdd();
			setUIState();
		}
	}

 	class EditAction extends BasicGuiAction
	{
		public EditAction()
		{
			super("editable_component.edit");	// $NON-NLS-1$
			if (m_iconObject != null)
			{
				this.putValue(Action.SMALL_ICON, new ExtendedImageIcon(m_iconObject, ResourceManager.getIcon(this.getClass(), "editoverlay") ));
			}
		}
		
		public boolean isEnabled()
		{
			return canEnableEdit();	
		}

		public boolean canDisplay()
		{
			return canDisplayEdit();	
		}

		public void actionPerformed(ActionEvent e)
		{
			onEdit();
			setUIState();
		}
	}

 	class RemoveAction extends BasicGuiAction
	{
		public RemoveAction()
		{
			super("editable_component.remove");	// $NON-NLS-1$
			if (m_iconObject != null)
			{
				this.putValue(Action.SMALL_ICON, new ExtendedImageIcon(m_iconObject, ResourceManager.getIcon(this.getClass(), "deleteoverlay") ));
			}
		}
		
		public boolean isEnabled()
		{
			return canEnableRemove();	
		}

		public boolean canDisplay()
		{
			return canDisplayRemove();	
		}

		public void actionPerformed(ActionEvent e)
		{
			onRemove();
			setUIState();
		}
	}
	

}
