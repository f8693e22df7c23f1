package com.bradetec.ma.gui.util;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;

public class JBasicMenuItem extends JMenuItem
{
	public JBasicMenuItem( BasicAction action )
	{
		super(action);
	}
	
	/** Return null regardless of previously defined tool tip text.
	 */
	@Override
	public String getToolTipText() {
		// Always null, so menu items built from actions show no tooltips.
		return null;  
	}

	/**
	 * This takes no argument and does not override setToolTipText(String).
	 */
	public void setToolTipText() {
	}
	
	@Override
	public Icon getIcon() {
		Icon icon = super.getIcon();
		if ( icon == null ) {
			// A blank icon is substituted when none is set, so text stays aligned with the items
			// that have icons.
			icon = ResourceManager.getIcon(getClass(), "blank");
		}
		return icon;
	}
	
	/**
		 * Sets the properties from the <code>Action</code>.  Called when 
		 * the <code>Action</code> is set on the <code>JMenuItem</code>.  The following 
		 * properties are set:
		 * <ul>
		 *  <li>The <code>Action.SMALL_ICON</code>: the <code>icon</code>
		 *      property.
		 *  <li>The <code>Action.MNEMONIC_KEY</code>: the <code>mnemonic</code>
		 *      property.
		 *  <li>The <code>Action.NAME</code>: the <code>text</code>
		 *      property.
		 *  <li>The <code>Action.ACCELERATOR_KEY</code>: the <code>accelerator</code>
		 *      property in <code>JMenuItem</code>.
		 *  <li>The <code>enabled</code> property.
		 * </ul>
		 * 
		 * @param a the <code>Action</code> from which to get the properties,
		 *          or <code>null</code>
		 */
		@Override
		protected void configurePropertiesFromAction(Action a) {
			// Short description and action command are not taken from the action, and
			// LONG_DESCRIPTION is ignored by Helper.
			String[] types = { 
				Action.SMALL_ICON, 
				Action.MNEMONIC_KEY, 
				Action.NAME, 
				Action.ACCELERATOR_KEY, 
				Action.LONG_DESCRIPTION,
				"enabled" 
			};
			Helper.configurePropertiesFromAction( this, a, types );
		}

}
