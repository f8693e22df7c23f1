/*
 * Lets an object be marked displayable and asked whether it displays, overall or for a filter
 * object.
 */
package com.bradetec.ma.gui.util;

public interface IFilterable
{
	public void setDisplayable(final boolean bDisplayable);
	
	public boolean canDisplay(final Object filterType);
	
	public boolean canDisplay();
}
