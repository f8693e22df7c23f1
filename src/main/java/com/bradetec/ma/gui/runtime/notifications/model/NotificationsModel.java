package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;

import java.rmi.dgc.VMID;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

///////////////////////////////////
/**
 * Notifications model for the notifications of a single component.
 */

public class NotificationsModel
	extends AbstractNotificationsModel
	implements NotificationListener
{
	///////////////////////////////////

	public final static boolean DEBUG = false;

	///////////////////////////////////
	/**
	 *  Handback value for all notifications.
	 */

	private String m_handback = new VMID().toString();

	///////////////////////////////////

	public NotificationsModel(
								IRemoteMBeanServer connector,
								ObjectName componentName,
								MBeanNotificationInfo[] notifications)
		throws Exception
	{
		// init the tree
		super(connector, componentName, notifications);
		// The notifications passed to super have already been sorted, so children are added in
		// sorted order.
		constructTree(notifications);
	}

	///////////////////////////////////
	/**
	 * subscribeNotification
	 * @param node AbstractNode
	 */

	public void subscribeNotification(AbstractNode node)
		throws Exception
	{
		MBeanNotificationInfo[] notifications = getChildNotifications(node);

		// check if we can use the same filter, or we have to de/register
		Vector types = m_notificationFilter.getEnabledTypes();
		boolean needToSub = false;

		for (int i = notifications.length - 1; i >= 0; --i)
		{
			// Use prefix instead of full name
			String prefix = getTypePrefix(notifications[i].getNotifTypes());

			if (types.contains(prefix) == false)
			{
				// need to add this notification
				needToSub = true;
				m_notificationFilter.enableType(prefix);
			}
		}

		if (needToSub)
		{
				// Registering again with the same handback is how the server picks up the enlarged
				// filter.
				m_connector.addNotificationListener(
				m_componentName,
				this,
				m_notificationFilter,
				m_handback);
		}

		node.setEnabled(true);
		node.setParentEnabled();
		fireNodeChanged(node);
	}

	///////////////////////////////////
	/**
	 * unsubscribeNotification
	 * @param node AbstractNode
	 */

	public void unsubscribeNotification(AbstractNode node)
		throws Exception
	{
		MBeanNotificationInfo[] notifications = getChildNotifications(node);

		// check if we can use the same filter, or we have to de/register
		Vector types = m_notificationFilter.getEnabledTypes();

		// remove on the fly
		for (int i = notifications.length - 1; i >= 0; --i)
		{
			// Use prefix instead of full name
			String prefix = getTypePrefix(notifications[i].getNotifTypes());

			// remove from filter list, if present
			if (types.contains(prefix) == true)
			{
				// need to remove this notification from the filter
				m_notificationFilter.disableType(prefix);
			}
		}

		// Runs on its own thread so the caller does not wait on the remote call; errors are
		// ignored, and the node is marked disabled regardless.
		new Thread()
		{
			public void run()
			{
				try
				{
					// at last: either re-register, or de-register
					if (m_notificationFilter.getEnabledTypes().size() == 0)
					{
						m_connector.removeNotificationListener(
							m_componentName,
							NotificationsModel.this);
					}
					else
					{
						m_connector.addNotificationListener(
							m_componentName,
							NotificationsModel.this,
							m_notificationFilter,
							m_handback);
					}
				}
				catch (Exception ex)
				{
				}
			}
		}.start();

		node.setEnabled(false);
		node.setParentEnabled();
		fireNodeChanged(node);
	}

	///////////////////////////////////
	/**
	 * handleNotification
	 * @param notification Notification
	 * @param handBack Object
	 */

	public void handleNotification(Notification notification, Object handBack)
	{
		// Only notifications that carry this instance's own VMID handback are handled.
		if (handBack.equals(m_handback) == false)
			return;

		Object[] hashArray = null;
		synchronized(m_notificationListeners)
		{
			// only listeners registered for this type are notified
			HashSet hash = (HashSet) m_notificationListeners.get(notification.getType());
			if (hash == null)
				return;

			// read out the notification listeners
			hashArray = hash.toArray();
		}

		// Send the notification to all listeners
		for (int i = 0; i < hashArray.length; ++i)
		{
			((NotificationListener)(hashArray[i])).handleNotification(notification, handBack);
		}
	}

	///////////////////////////////////
	/**
	 * Starts the tree from the root, and checks through each notification, and makes
	 * a tree from the dots of each notification
	 *
	 * @param notifications MBeanNotificationInfo[]
	 */

	private void constructTree(MBeanNotificationInfo[] notifications)
	{
		// Build a tree for these subscriptions
		HashMap parentNodes = new HashMap();
		for (int i = 0; i < notifications.length; ++i)
		{
			// always open at the root node
			AbstractParentNode crtNode = m_treeRootNode;
			String notifTypes[] = notifications[i].getNotifTypes();
			StringBuffer typeBuf = new StringBuffer();

			for (int j = 0; j < notifTypes.length; ++j)
			{
				// last one ? then leaf node
				if (j == (notifTypes.length - 1))
				{
					// A type that already has a leaf under the same parent is skipped, so
					// duplicates produce a single node.
					if (crtNode.getChild(notifTypes[j]) == null)
					{
						// new leaf node for new entries
						Node leaf = new Node(notifications[i], notifTypes[j]);
						crtNode.add(leaf);
					}
				}
				else
				{
					// accumulate the types
					if (j > 0)
						typeBuf.append('.');
					typeBuf.append(notifTypes[j]);

					// get / create intermediate node
					Object child = crtNode.getChild(notifTypes[j]);
					AbstractParentNode newNode = (child instanceof AbstractParentNode)
						? (AbstractParentNode)child
						: (AbstractParentNode)parentNodes.get(typeBuf.toString());
					if (newNode == null)
					{
						// The dotted path so far becomes the node's name, for example "a.b" for
						// the type a.b.c.
						newNode = new ParentNode(typeBuf.toString(), notifTypes[j]);
						crtNode.add(newNode);
						parentNodes.put(typeBuf.toString(), newNode);
					}

					// open a new level, and wait for further input
					crtNode = newNode;
				}
			}
		}
	}
}
