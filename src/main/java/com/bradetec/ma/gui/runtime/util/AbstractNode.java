/*
 * A Swing tree node that carries a display name and an enabled flag, and keeps each ancestor's
 * flag in line with its children. A subclass supplies the description; setParentEnabled works
 * upward from a node, so a change at a leaf is carried all the way to the root.
 */
package com.bradetec.ma.gui.runtime.util;

import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

abstract public class AbstractNode extends DefaultMutableTreeNode
{

	boolean m_isEnabled = false;
	private String m_name;
	protected AbstractNode(Object obj, boolean allowsChildren, String name)
	{
		super(obj, allowsChildren);
		m_name = name;
	}
	             
	public String toString()
	{
		return m_name;
	}        
	

	abstract public String getDescription();
	
	public boolean isEnabled()
	{
		return m_isEnabled;
	}	
	
	public void setEnabled( boolean isEnabled )
	{
		m_isEnabled = isEnabled;
	}
	
	/**
	 * The recursion stops at the root, where parent is null. Every sibling must be an AbstractNode
	 * or the cast throws. Writing the parent's field directly skips any overridden setEnabled,
	 * such as AbstractParentNode's, which would push the value back down to every child.
	 */
	public void setParentEnabled()
	{
		if( parent == null )
			return;


		// the parent is enabled only when all of its children are
		for(Enumeration e = parent.children(); e.hasMoreElements(); ) 
		{
			if( !((AbstractNode)e.nextElement()).isEnabled() )
			{ 
				((AbstractNode)parent).m_isEnabled = false;
				((AbstractNode)parent).setParentEnabled();
				return; 
			}
		}
		((AbstractNode)parent).m_isEnabled = true;
		((AbstractNode)parent).setParentEnabled();
	}
	
}
