package com.bradetec.ma.gui.util;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Defines a set of UI Components, which takes a table, provides a scroller
 * and a set of buttons for Adding, Editing and removing elements from the table
 */
public class EditableTablePanel extends EditableComponentPanel
{
	/**
	 * The default icon for the table actions is set here, before init() builds the actions that
	 * read it.
	 */
	public EditableTablePanel()
	{
		this(true, true, true);
	}

	public EditableTablePanel(boolean bAddAction, boolean bEditAction, boolean bRemoveAction)
	{
		super(bAddAction, bEditAction, bRemoveAction);
		setObjectIcon(ResourceManager.getIcon(this.getClass(), "file") );
	}
	
    /**
     * These overrides send every init() path through the four-argument version, so the selection
     * listener is always installed.
     */
    protected void init(String sButtonOrientation, boolean bUseScrollAbility, int iIconAndLabelMode)
	{
    	init(sButtonOrientation, bUseScrollAbility, iIconAndLabelMode, true);
	}

	/**
	 * Lays out the panel as EditableComponentPanel.init() does and puts a listener
	 * on the table's selection model.
	 */
    protected void init(String sButtonOrientation, boolean bUseScrollAbility, int iIconAndLabelMode, boolean bEnableEditOnDoubleClick)
	{
    	super.init(sButtonOrientation, bUseScrollAbility, iIconAndLabelMode, bEnableEditOnDoubleClick);

		((JTable)getComponent()).getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
				{
					selectionChanged(e);
				}
			});
	}
	
	protected void init(String sButtonOrientation, int iIconAndLabelMode)
	{
		init(sButtonOrientation, iIconAndLabelMode, true);
	}

	protected void init(String sButtonOrientation, int iIconAndLabelMode, boolean bEnableEditOnDoubleClick)
	{
    	init(sButtonOrientation, true, iIconAndLabelMode, bEnableEditOnDoubleClick);
	}
		
	protected void selectionChanged(ListSelectionEvent e)
	{
		setUIState();
	}

	/**
	 * calls super.setUIState()
	 */
	protected void setUIState()
	{
		super.setUIState();
	}

	/**
	 * Implements default behavior of enabling the Edit button, if one item or more is
	 * seleted but disabled if none are selected
	 */
	protected boolean canEnableEdit()
	{
		boolean bEnable = false;
		if (((JTable)getComponent()).getSelectedRow() != -1 ) 
		{
			bEnable = true;
		}
		return bEnable;
	}
		
	
	/**
	 * implements the default behavior of Removing based on if there is a selection or not
	 */
	protected boolean canEnableRemove()
	{
		boolean bEnable = false;
		if (((JTable)getComponent()).getSelectedRowCount() != 0) 
		{
			bEnable = true;
		}
		return bEnable;
	}
}
