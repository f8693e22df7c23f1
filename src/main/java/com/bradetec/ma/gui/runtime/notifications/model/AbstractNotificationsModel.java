/*
 * Holds a Swing tree model of a component's MBean notification types, grouped by the dotted parts
 * of each type. The constructor sorts the incoming infos by their joined type string, and
 * subclasses build the tree and implement subscribe and unsubscribe. A Hashtable maps each joined
 * type to its set of listeners. The first listener added for a type enables the matching leaf
 * nodes, and removing the last one disables and unsubscribes them. fireNodeChanged reports a
 * changed node and its ancestors, stopping below the root.
 */
package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.AbstractNode;
import com.bradetec.ma.gui.runtime.util.AbstractParentNode;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mx.util.ICollationKeyProvider;
import com.bradetec.mx.util.IEmptyArray;
import com.bradetec.mx.util.Sorter;

import java.text.CollationKey;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.management.MBeanNotificationInfo;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.swing.tree.DefaultTreeModel;

///////////////////////////////////
/**
 * Tree model of the notification types of a component.
 */

public abstract class AbstractNotificationsModel
	extends DefaultTreeModel
	implements IEmptyArray, ICollationKeyProvider
{
	///////////////////////////////////

	public final static boolean DEBUG = false;

	///////////////////////////////////
	/**
	 *  Essentials
	 */

	protected IRemoteMBeanServer		m_connector;
	protected ObjectName				m_componentName;
	/**
	 * One filter is shared by the whole model. Subclasses enable and disable types on it, so it
	 * always reflects every type currently subscribed.
	 */
	protected NotificationFilterSupport	m_notificationFilter = new NotificationFilterSupport();

	///////////////////////////////////

	protected ParentNode	m_treeRootNode;
	protected HashSet		m_subscriptions;
	/**
	 * The key is the dot-joined type, as returned by getTypePrefix, and the value is a HashSet of
	 * NotificationListeners. Every access in this class locks on the table itself.
	 */
	protected Hashtable m_notificationListeners;

	///////////////////////////////////

	public AbstractNotificationsModel(
								IRemoteMBeanServer connector,
								ObjectName componentName,
								MBeanNotificationInfo[] notifications)
	{
		// The root is a ParentNode with empty strings, and m_treeRootNode below is this same
		// object cast back, so tree walks start from it.
		super(new ParentNode("", ""));

		m_subscriptions = new HashSet();
		m_notificationListeners = new Hashtable();

		m_connector = connector;
		m_componentName = componentName;
		m_treeRootNode = (ParentNode)super.getRoot();

		// Sort the notifications
		Sorter.sort(notifications, this, notifications.length);
	}

	///////////////////////////////////
	/**
	 * Joins the notification type parts with dots.
	 */

	public static String getTypePrefix(String[] notifTypes)
	{
		// For types {"jmx","attribute","change"} this yields "jmx.attribute.change", and for a
		// single-part type it yields that part alone. An empty array throws
		// ArrayIndexOutOfBoundsException at index 0.
		StringBuffer key = new StringBuffer(notifTypes[0]);
		if (notifTypes.length > 1)
		{
			for (int i = 1; i < notifTypes.length; ++i)
			{
		    	key.append('.').append(notifTypes[i]);
			}
		}
		return key.toString();
	}

	///////////////////////////////////
	/**
	 * ICollationKeyProvider implementation.
	 */

	public CollationKey getCollationKey(Object obj)
	{
		if (obj instanceof MBeanNotificationInfo)
		{
			// Entries are ranked by the collator key of their joined type, so infos sharing
			// leading parts sort next to each other.
			return Sorter.COLLATOR.getCollationKey(getTypePrefix(((MBeanNotificationInfo) obj).getNotifTypes()));
		}

		// Only MBeanNotificationInfo objects can be ranked; any other object passed in is
		// rejected.
		throw new IllegalArgumentException("Expected instance of MBeanNotificationInfo");
	}

	///////////////////////////////////
	/**
	 * @return ObjectName
	 */

	public ObjectName getComponentName()
	{
		return m_componentName;
	}

	///////////////////////////////////
	/**
	 * unsubscribeNotification
	 * @param node AbstractNode
	 */

	public abstract void unsubscribeNotification(AbstractNode node)
		throws Exception;

	///////////////////////////////////
	/**
	 * subscribeNotification
	 * @param node AbstractNode
	 */

	public abstract void subscribeNotification(AbstractNode node)
		throws Exception;

	///////////////////////////////////
	/**
	 * Add a listener for notifications of a specific type prefix
	 *
	 * @param notificationType String
	 * @param nl NotificationListener
	 */

	public void addNotificationListener(String notificationType, NotificationListener nl)
	  	throws Exception
	{
		// per type listener set
		synchronized(m_notificationListeners)
		{
			HashSet oldHash = (HashSet) m_notificationListeners.get(notificationType);
			HashSet hash;
			if (oldHash == null)
			{
				hash = new HashSet();
				m_notificationListeners.put(notificationType, hash);
				// The matching nodes are enabled only when the first listener for this type
				// arrives. A duplicate add of the same listener leaves the set unchanged.
				setNodeEnabled(notificationType, true);
			}
			else
				hash = oldHash;	// reference the same set
			hash.add(nl);
		}
	}

	///////////////////////////////////
	/**
	 * Remove a listener for notifications of a specific type prefix
	 *
	 * @param notificationType String
	 * @param nl NotificationListener
	 */

  	public void removeNotificationListener(
	  	String notificationType,
	  	NotificationListener nl)
	  	throws Exception
  	{
		// per type listener set
		synchronized(m_notificationListeners)
		{
			HashSet oldHash = (HashSet) m_notificationListeners.get(notificationType);
			if (oldHash != null)
			{
				oldHash.remove(nl);
				if (oldHash.size() == 0)
				{
					m_notificationListeners.remove(notificationType);
					// Removing the last listener disables the nodes whose type matches exactly,
					// and setNodeEnabled also unsubscribes them. A type with no listener set is
					// ignored.
					setNodeEnabled(notificationType, false);
				}
			}
		}
  	}

  	///////////////////////////////////
	/**
	 * getChildNotifications
	 * @return MBeanNotificationInfo[]
	 */

	public MBeanNotificationInfo[] getChildNotifications(AbstractNode node)
	{
		ArrayList result = new ArrayList();

		// if we're a leaf, no need to iterate
		if (node instanceof Node)
    	{
    		// A leaf contributes only its own info. A parent contributes every leaf below it in
    		// depth-first order, and the grouping nodes themselves are skipped.
    		result.add(node.getUserObject());
    	}
    	else
    	{
    	    Enumeration	enumeration = ((AbstractParentNode)node).depthFirstEnumeration();
    	    while (enumeration.hasMoreElements())
	      	{
    	        AbstractNode	currentNode = (AbstractNode) enumeration.nextElement();
    	        if (currentNode instanceof Node)
    	        	result.add(currentNode.getUserObject());
    	    }
    	}

    	return (MBeanNotificationInfo [])result.toArray(new MBeanNotificationInfo[result.size()]);
	}

	///////////////////////////////////
	/**
	 * setNodeEnabled
	 * @param prefix String
	 * @param enabled if true
	 */

	void setNodeEnabled(String prefix, boolean enabled) throws Exception
	{
	    Enumeration	enumeration = m_treeRootNode.depthFirstEnumeration();
	    while (enumeration.hasMoreElements())
    	{
	        AbstractNode	currentNode = (AbstractNode) enumeration.nextElement();
	        // The match is exact equality with the joined type: "a.b" matches a leaf typed
	        // {"a","b"} but not one typed {"a","b","c"}. An exception from unsubscribeNotification
	        // stops the walk partway.
	        if ((currentNode instanceof Node) && (getTypePrefix(
	        		((MBeanNotificationInfo)((Node)currentNode).getUserObject()).
			        	getNotifTypes()).equals(prefix)))
	        {
	            currentNode.setEnabled(enabled);

	            // also remove, if required
	            if (enabled == false)
	            	unsubscribeNotification(currentNode);
	        }
	    }
	}

	///////////////////////////////////
  	/**
  	 * Walks up the parents of thisNode until the tree root is reached.
  	 * @return AbstractNode
  	 */

  	public AbstractNode findBranchRoot(AbstractNode thisNode)
  	{
    	// The loop stops only at the root, so the result is m_treeRootNode itself rather than the
    	// top-level child below it.
    	while (thisNode != m_treeRootNode)
      		thisNode = (AbstractNode)thisNode.getParent();
	    return thisNode;
  	}

  	///////////////////////////////////
  	/**
  	 * fireNodeChanged
  	 * @param fromNode AbstractNode
  	 */

  	void fireNodeChanged(AbstractNode fromNode)
  	{
    	if (fromNode == null)
      		return;

    	// The root is left out, so a change under leaf path a.b.c fires nodeChanged for c, b and a
    	// only.
    	if (fromNode == m_treeRootNode)
      		return;

    	super.nodeChanged(fromNode);
    	fireNodeChanged((AbstractNode)fromNode.getParent());
  	}
}
