package com.bradetec.ma.gui.util;

import java.awt.Component;

import javax.swing.JScrollPane;

/**
 * 
 * By setting the background of the viewport to the components background
 * we don't get the stair steps at that top and bottom of the viewport
 * if the component is shorter than the viewport
 */
public class ExtendedJScrollPane extends JScrollPane
{

	public ExtendedJScrollPane()
	{
		super();
	}

	/**
	 * @param view
	 */
	public ExtendedJScrollPane(Component view)
	{
		super(view);
	}

	/**
	 * @param view
	 * @param vsbPolicy
	 * @param hsbPolicy
	 */
	public ExtendedJScrollPane(Component view, int vsbPolicy, int hsbPolicy)
	{
		super(view, vsbPolicy, hsbPolicy);
	}

	/**
	 * @param vsbPolicy
	 * @param hsbPolicy
	 */
	public ExtendedJScrollPane(int vsbPolicy, int hsbPolicy)
	{
		super(vsbPolicy, hsbPolicy);
	}
	
	/***************************************************************************
	 * Sets the background of the viewport to the background of its view
	 * whenever a child is added.
	 ***************************************************************************/
	public void addImpl(Component comp, Object constraints, int index)
	{
		super.addImpl(comp, constraints, index);
		
		Component child = getViewport().getView();
		
		if (child != null)
		{
			getViewport().setBackground(child.getBackground());
		}
	}
}
