/*
 * Represents a leaf of the notification tree: its user object is one MBeanNotificationInfo, and
 * the node's text is the last part of its type.
 */
package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;

import javax.management.MBeanNotificationInfo;

//////////////////////////////////
/**
 * Leaf node holding a single MBeanNotificationInfo.
 */

final public class Node extends AbstractNode
{
	Node(MBeanNotificationInfo notificationInfo, String str)
	{
		super(notificationInfo, false, str);
	}

	public String getDescription()
	{
		return ((MBeanNotificationInfo)userObject).getDescription();
	}
}
