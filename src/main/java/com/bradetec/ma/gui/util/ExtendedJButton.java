package com.bradetec.ma.gui.util;

import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * 
 * JButton that, under the Windows look and feel, paints its border only
 * while the mouse is over the enabled button.
 */
public class ExtendedJButton extends JButton
{

	public ExtendedJButton()
	{
		super();
		init();
	}
	
	public ExtendedJButton(Action a)
	{
		super(a);
		init();
	}
	
	public ExtendedJButton(Icon icon)
	{
		super(icon);
		init();
	}
	
	public ExtendedJButton(String text)
	{
		super(text);
		init();
	}
	
	public ExtendedJButton(String text, Icon icon)
	{
		super(text, icon);
		init();
	}
	
	/**
	 * The look and feel is checked once, when the button is built; switching it later does not
	 * change this behaviour.
	 */
	protected void init()
	{
		if (UIManager.getLookAndFeel().getName().equals("Windows"))
		{
	        // under the Windows L&F the border is only shown on mouse over
			setBorderPainted(false);
			setMargin(new Insets(1,1,1,1));
	        addMouseListener (new MouseAdapter()
	                    		{
	                                public void mouseEntered(MouseEvent e)
	                                {
	                                        // A disabled button gets no border on hover, but
	                                        // leaving always hides it.
	                                        if (isEnabled())
	                                        {
	                                                setBorderPainted(true);
	                                        }
	                                }

	                                public void mouseExited(MouseEvent e)
	                                {
	                                        setBorderPainted(false);
	                                }
	                    		}
	                  		 );
		}
	}

}
