package com.bradetec.ma.gui.util;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 *  tracks a component, or portion of a component.  By storing state, we can 
 *  recreate objects as needed without having to store a lot of state information
 * 
 */
public class ComponentTracker
{
	/**
	 * Shared list behind the static methods; created lazily under a lock by getInstance.
	 */
	private static ComponentTracker instance = null;

	protected ArrayList m_list = new ArrayList();
	
	/**
	 * ctor
	 */
	private ComponentTracker()
	{
	}

	/**
	 * returns the item with the matching component class and ID, or null
	 */
	protected ComponentTrackerItem findItem(Class componentClass, Object itemID)
	{
		ComponentTrackerItem item = null;
		Iterator it = m_list.iterator();
		// Stops at the first match; setItem keeps at most one item per class and ID.
		while (it.hasNext() && item == null)
		{
			ComponentTrackerItem iterItem = (ComponentTrackerItem) it.next();
			// Matches on the exact runtime class, so a subclass of componentClass does not match;
			// the ID must be non-null as equals is called on it.
			if (iterItem.getComponent().getClass().equals(componentClass) &&
				iterItem.getId().equals(itemID))
			{
				item = iterItem;
			}
		}
		return item;
	}

	/**
	 * replaces the data of a matching item, or adds a new item
	 */
	protected ComponentTrackerItem setItem(Component component, Object itemID, Object item)
	{
		ComponentTrackerItem track = findItem(component.getClass(), itemID);
		if (track == null)
		{
			track = new ComponentTrackerItem(component, itemID, item);
			m_list.add(track);
		}
		else
		{
			track.setData(item);
		}
		return track;
	}

	/**
	 * removes the matching item and returns it, or null
	 */
	protected ComponentTrackerItem removeItem(Class componentClass, Object itemID)
	{
		ComponentTrackerItem item = findItem(componentClass, itemID);
		if (item != null)
		{
			m_list.remove(item);
		}
		return item;
	}
	

	/**
	 * removes all items of the component class, or all items if it is null
	 */
	protected void removeAllItems(Class componentClass)
	{
		// Iterates backwards so removing by index does not skip the next element.
		for (int i = m_list.size() - 1; i >= 0; i--)
		{
			Class clazz = ((ComponentTrackerItem)m_list.get(i)).getComponent().getClass();
			if (componentClass == null)
			{
				m_list.remove(i);
			}
			else if (componentClass.equals(clazz))
			{
				m_list.remove(i);
			}
		}
	}
	
	/**
	 * returns the shared tracker, creating it on first use
	 */
	private static synchronized final ComponentTracker getInstance()
	{
		if (instance == null)
			instance = new ComponentTracker();
		return instance;
	}
	
	
	/**
	 * searches the list for a matching component, returns the item that matches, or null
	 */
	public static final ComponentTrackerItem find(Class componentClass, Object itemID)
	{
		return getInstance().findItem(componentClass, itemID);
	}
	
	/**
	 * sets the data for an item.  If an item exists with the the matching 
	 *  class and ID, then its data is replaced.  Else, the item is created
	 */
	public static final ComponentTrackerItem set(Component component, Object itemID, Object data)
	{
		return getInstance().setItem(component, itemID, data);
	}
	
	/**
	 * sets an item with no data.  If an item exists with the matching class and ID, its data is cleared
	 */
	public static final ComponentTrackerItem set(Component component, Object itemID)
	{
		return set(component, itemID, null);
	}
	
	/**
	 * removes an item - if found, it is returned, null otherwise
	 */
	public static final ComponentTrackerItem remove(Class componentClass, Object itemID)
	{
		return getInstance().removeItem(componentClass, itemID);
	}
	

	/**
	 * removes all items that match the component class - all items are removed if componentClass is null
	 */
	protected void removeAll(Class componentClass)
	{
		// Always acts on the shared instance, whatever instance this is called on.
		getInstance().removeAllItems(componentClass);
	}
	
	/**
	 * removes all items
	 */
	protected void removeAll()
	{
		removeAll(null);
	}
	

}
