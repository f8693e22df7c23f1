package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mf.jmx.client.MFNotification;

import java.rmi.dgc.VMID;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

import javax.management.MBeanNotificationInfo;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

///////////////////////////////////
/**
 * Notifications model for notifications forwarded by a collection.
 */

public class ForwardedNotificationsModel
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

	/**
	 * Tree nodes hold no collection name, so this copy is the value passed as the handback to
	 * downstream listeners.
	 */
	private String					m_collectionName = null;
	private ObjectName				m_objComponentName = null;

	///////////////////////////////////

	public ForwardedNotificationsModel(
								IRemoteMBeanServer connector,
								ObjectName componentName,
								MBeanNotificationInfo[] notifications,
								String collectionName)
		throws Exception
	{
		// init the tree
		super(connector, componentName, notifications);
		m_collectionName = collectionName;		// copy of the collection name
		m_objComponentName = componentName;
		constructTree(notifications, false);
	}

	///////////////////////////////////
	/**
	 * getCollectionID
	 * @return String
	 */

	public String getCollectionID()
	{
		return m_collectionName;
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

		// Re-registration runs on a new thread so the caller does not block on the remote call;
		// errors are silently ignored, and the node state below is updated without waiting for it.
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
							ForwardedNotificationsModel.this);
					}
					else
					{
						m_connector.addNotificationListener(
							m_componentName,
							ForwardedNotificationsModel.this,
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

		// screen for containing the extended attributes
		String collectionName = null;
		HashSet hash = null;
		Object[] hashArray = null;
		synchronized(m_notificationListeners)
		{
			// read the forwarding component from the extended attributes
			collectionName = (String)((MFNotification)(Object)notification).getAttributes().get("ForwardedBy");

			if (collectionName == null)
				return;
			
			// Notifications forwarded by a different component are dropped.
			if (collectionName.equals(m_componentName.getCanonicalName()) == false)
				return;

			// we must use the original collection name 
			collectionName = m_collectionName;	// Collection Name

			// only listeners registered for this type are notified
			hash = (HashSet) m_notificationListeners.get(notification.getType());
			if (hash == null)
				return;

			// read out the notification listeners
			hashArray = hash.toArray();
		}

		// Send the notification to all listeners
		for (int i = 0; i < hashArray.length; ++i)
		{
			((NotificationListener)(hashArray[i])).handleNotification(notification, collectionName);
		}
	}

	///////////////////////////////////
	/**
	 * refreshTree
	 */

	public void refreshTree() throws Exception
	{
		// fetch the current forwarded notification infos
		Object[] parms = new Object[1];
		String[] signature = new String[1];
		parms[0] = m_collectionName;
		// The signature must name java.lang.String to match the single String argument in the
		// remote invocation.
		signature[0] = String.class.getName();

		// get the notification info
		MBeanNotificationInfo[] notifications = (MBeanNotificationInfo[])m_connector.invoke(
			m_objComponentName,
			"getForwardedNotificationsInfo",
			parms,
			signature);

		// The whole tree structure change is announced only after the refresh, including the
		// nodes added by constructTree.
		refreshTree(notifications);
		super.nodeStructureChanged(m_treeRootNode);
	}

	///////////////////////////////////
	/**
	 * refreshTree
	 */

	public void refreshTree(MBeanNotificationInfo[] notifications) throws Exception
	{
		// go through all nodes and adapt to the new model
	    Enumeration	enumeration = Collections.enumeration(Collections.list(m_treeRootNode.depthFirstEnumeration()));
	    while (enumeration.hasMoreElements())
    	{
	        // delete all nodes, not in the new list
	        AbstractNode	currentNode = (AbstractNode) enumeration.nextElement();

			// Nodes are removed while walking a snapshot of the depth-first enumeration; the root
			// itself is always kept.
			if (currentNode == (AbstractNode)m_treeRootNode)
				continue;

			if (currentNode instanceof Node)
			{
				// check the node exists in the notifications
				if (!inNewList((MBeanNotificationInfo)currentNode.getUserObject(), notifications))
				{
					// update the model if node removed
					ParentNode parent = (ParentNode)currentNode.getParent();
					// Listeners and the filter entry are dropped before the node is detached, so
					// no stale type stays subscribed.
					deleteNotificationListener(currentNode);
					parent.remove(currentNode);
					updateEnabledState(parent);
					nodeChanged(parent);
				}
			}
			else if (currentNode instanceof ParentNode)
			{
				// delete childless ParentNode entries
				if (currentNode.getChildCount() == 0)
				{
					ParentNode parent = (ParentNode)currentNode.getParent();
					parent.remove(currentNode);
					nodeChanged(parent);
				}
			}
    	}

    	// update / add changed / new node
    	constructTree(notifications, true);
	}

	/**
	 * Only an enabled child triggers setParentEnabled; if no child is enabled, the parent is left
	 * unchanged.
	 */
	private void updateEnabledState(AbstractParentNode parentNode)
	{
		for (Enumeration en = parentNode.children(); en.hasMoreElements(); )
		{
			AbstractNode node = (AbstractNode)en.nextElement();

			if (node.isEnabled())
			{
				node.setParentEnabled();
				return;
			}
		}
	}

	/**
	 * inNewList
	 * @param notification MBeanNotificationInfo
	 * @param notifications MBeanNotificationInfo[]
	 * @return boolean
	 */

	private boolean inNewList(MBeanNotificationInfo notification, MBeanNotificationInfo[] notifications)
	{
		boolean result = false;

		for (int i = 0; i < notifications.length; ++i)
		{
			// Matching relies on MBeanNotificationInfo.equals, so a change to a type's description
			// or class name counts as a different entry.
			if (notification.equals(notifications[i]))
				return true;
		}

		return result;
	}

	///////////////////////////////////
	/**
	 * Starts the tree from the root, and checks through each notification, and makes
	 * a tree from the dots of each notification
	 *
	 * @param notifications MBeanNotificationInfo[]
	 * @param refresh boolean
	 */

	private void constructTree(MBeanNotificationInfo[] notifications, boolean refresh)
	{
		// Build a tree for these subscriptions
		for (int i = 0; i < notifications.length; ++i)
		{
			// always open from the root node
			AbstractParentNode crtNode = m_treeRootNode;
			String notifTypes[] = notifications[i].getNotifTypes();
			StringBuffer typeBuf = new StringBuffer();

			for (int j = 0; j < notifTypes.length; ++j)
			{
				// last one ? then leaf node
				if (j == (notifTypes.length - 1))
				{
					// A leaf whose name already exists under the same parent is skipped, so
					// duplicate types produce only one node.
					if (crtNode.getChild(notifTypes[j]) == null)
					{
						// new leaf node for new entries
						Node leaf = new Node(notifications[i], notifTypes[j]);
						crtNode.add(leaf);
						if (refresh == true)
						{
							// update or add new child, if node status has changed
							updateEnabledState(crtNode);
						}
					}
				}
				else
				{
					// accumulate the types
					if (j > 0)
						typeBuf.append('.');
					typeBuf.append(notifTypes[j]);

					// get / create intermediate node
					AbstractParentNode newNode = (AbstractParentNode)crtNode.getChild(notifTypes[j]);
					if (newNode == null)
					{
						// Each intermediate node stores the dotted path so far as its name, for
						// example "a.b" for the second level of the type a.b.c.
						newNode = new ParentNode(typeBuf.toString(), notifTypes[j]);
						crtNode.add(newNode);
					}

					// open a new level, and wait for further input
					crtNode = newNode;
				}
			}
		}
	}

	/**
	 * deleteNotificationListener
	 * @param currentNode AbstractNode
	 */

	private void deleteNotificationListener(AbstractNode currentNode)
	{
		String key = getTypePrefix(((MBeanNotificationInfo)currentNode.getUserObject()).getNotifTypes());

		synchronized(m_notificationListeners)
		{
			HashSet oldHash = (HashSet) m_notificationListeners.get(key);
			if (oldHash != null)
			{
				// We can erase the old one, and update the list
				oldHash.clear();
				if (oldHash.size() == 0)
					m_notificationListeners.remove(key);
			}
		}

		if (m_notificationFilter.getEnabledTypes().contains(key))
		{
			m_notificationFilter.disableType(key);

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
								ForwardedNotificationsModel.this);
						}
						else
						{
							m_connector.addNotificationListener(
								m_componentName,
								ForwardedNotificationsModel.this,
								m_notificationFilter,
								m_handback);
						}
					}
					catch (Exception ex)
					{
					}
				}
			}.start();
		}
	}
}
