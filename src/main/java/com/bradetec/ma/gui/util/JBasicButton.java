/*
 * Button that, when given an Action, applies only the four listed properties from it through
 * Helper, replacing JButton's own action property setup, which is never called.
 */
package com.bradetec.ma.gui.util;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Basic button
 */
public class JBasicButton extends JButton
{
	public JBasicButton(Action action)
	{
		super(action);
	}
	
	@Override
	protected void configurePropertiesFromAction(Action a)
	{
		String[] types = 
		{
			Action.MNEMONIC_KEY, 
			Action.NAME, 
			Action.LONG_DESCRIPTION, 
			"enabled"
		};
		Helper.configurePropertiesFromAction( this, a, types );
	}
}
