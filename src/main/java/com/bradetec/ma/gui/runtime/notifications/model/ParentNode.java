/*
 * Represents a grouping node in the notification tree; str holds the dot-joined prefix and key the
 * single type part that child lookups match against.
 */
package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.AbstractParentNode;

//////////////////////////////////
/**
 * Grouping node for notification types sharing a prefix.
 */

final public class ParentNode extends AbstractParentNode
{
	ParentNode(String str, String key)
	{
		super(str, key);
	}

	public String getDescription()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("Notification grouping for \"");
		buf.append(super.toString());
		buf.append("\" notifications");
		return buf.toString();
	}
}
