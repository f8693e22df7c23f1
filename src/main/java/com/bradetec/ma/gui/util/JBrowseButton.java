/*
 * Swing button with one-pixel margins on every side, labelled "..." unless built from an Action.
 */
package com.bradetec.ma.gui.util;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

public class JBrowseButton extends JButton
{
	
	public JBrowseButton(Action action)
	{
		super(action);
		setMargin();
	}
	
	public JBrowseButton()
	{
		super("...");
		setMargin();
	}
	
	/**
	 * Both constructors run this after super.
	 */
	private void setMargin()
	{
		setMargin(new Insets(1, 1, 1, 1));
	}
}
