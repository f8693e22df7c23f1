package com.bradetec.ma.gui.config.revert;

import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.ConfigAttributeException;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IAttributeMetaData;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.impl.AttributeMapImpl;

import java.lang.reflect.Method;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

// Implementation notes:
/*
ConfigAttributeTreeTableNode represents a node in the tree table of Plugin configuration.
Each node has a parent except the root node, which holds the plugin and its config bean.
*/

public class ConfigAttributeTreeTableNode {
	// instance variables
	IConfigPlugin 			m_plugin;
	ConfigAttributeTreeTableNode 	m_parent; 	// null is root
	String 					m_key;		//the bean name - the key (path) to access the bean in its parent
							   			// or contains unique key for the value in the parent
							   			// which is the index into a list, or in case of array, key value.
	Object 					m_value; 	// value
	Object[] 				m_children;

	// cache variables
	String 					m_label;	// holds the display name
	
	// caching value to improve performance
	private Method m_pluginMethodCache = null; // the getRevertFilteredAttributes method is looked up for every node in the tree		

	private static final Comparator COMPARATOR = new NodeComparator();
	private static final Collator COLLATOR = Collator.getInstance();

	// sort comparator object
	static class NodeComparator implements Comparator {
		public int compare(Object o1, Object o2)
		{
			String string1 = o1 != null ? o1.toString() : "";
			String string2 = o2 != null ? o2.toString() : "";
			return COLLATOR.compare(string1, string2);
		}
	}

	public ConfigAttributeTreeTableNode (IConfigPlugin p) {

		IConfigBean bean=(IConfigBean)((ConfigBeanModel)p.getModel()).getData();

		m_parent = null;
		m_key = bean.getName();
		m_value=bean;
		m_children = null;
		m_plugin = p;
		m_label=null;
	}

	public ConfigAttributeTreeTableNode (ConfigAttributeTreeTableNode p, String k, Object v) {
		m_parent = p;
		m_key = k;
		m_value=v;
		m_children = null;
		m_label=null;
	}

	public ConfigAttributeTreeTableNode getParent () {
		return m_parent;
	}

	public Object getValue() {
		return m_value;
	}

	public String getKey() {
		return m_key;
	}

	public String toString () {

		if ( m_label==null) {
			// get the parent the immediate config bean associated with this node.
			IConfigBean parentConfigBean = getParentConfigBean();
			IConfigPath parentConfigPath = getConfigPath(parentConfigBean);
			if ( isUnenumeratedItem() ) {
				// the name of the unenumerated item is not kept in the resource file, so the last path component is used
				m_label = parentConfigPath.subPath(parentConfigPath.size()-1).toString();
			} else {
				ArrayList components = new ArrayList();
				IConfigPath resourcePath = getResourcePath(parentConfigBean);
				components.add("config");
				components.add(parentConfigBean.getConfigType().getName());
				for (int i=0; i<resourcePath.size(); i++) {
					components.add(resourcePath.getComponent(i));
				}
				components.add("label");
				// The resource key is config.<type>.<path...>.label, looked up against the plugin
				// class. A missing entry becomes "" so the lookup is not repeated.
				m_label = ResourceManager.getString(getPlugin().getClass(), components.toArray(new Object[components.size()]));
				if (m_label==null) m_label="";
			}
		}
		return m_label;
	}

	public IConfigPlugin getPlugin() {
		IConfigPlugin property = null;
		ConfigAttributeTreeTableNode node = this;
		// Only the root node holds the plugin, so every lookup walks up to it.
		while ( node.isRoot()==false ) {
			node = node.getParent();
		}
		return node.m_plugin;
	}

	public ConfigAttributeSource getConfigAttributeSource() {
		IConfigBean bean = getParentConfigBean();
		IConfigPath path = getConfigPath(bean);
		return new ConfigAttributeSource(bean, path);
	}

	private IConfigPath getResourcePath(IConfigBean up) {
		IConfigPath ret = ConfigFactory.createConfigPath();
		ConfigAttributeTreeTableNode currentNode = this;
		// The walk stops at the node holding the given bean and excludes it. If the bean is never
		// found, it runs all the way to the root.
		while ( currentNode != null && currentNode.getValue() != up) {
			String component = currentNode.getKey();
			// Unenumerated ancestors are replaced by their schema type name, so every item of such
			// a map shares one resource entry. The node itself keeps its own key.
			if ( currentNode != this && currentNode.isUnenumeratedItem() ) {
				component = (String)	currentNode.getAttributeDescription().getProperty("mx.config.schemaTypeName");
			}
			ret.insert( 0, component );
			currentNode = currentNode.getParent();
		}
		return ret;
	}

	public IConfigPath getConfigPath() {
		return getConfigPath(null);
	}

	public IConfigPath getConfigPath(IConfigBean up) {
		IConfigPath ret = ConfigFactory.createConfigPath();
		ConfigAttributeTreeTableNode currentNode = this;
		if ( up == null ) {
			while ( currentNode != null && currentNode.isRoot() == false) {
				ret.insert( 0, new String[] { currentNode.getKey() } );
				currentNode = currentNode.getParent();
			}
		} else {
			while ( currentNode != null && currentNode.getValue() != up) {
				ret.insert( 0, new String[] { currentNode.getKey() } );
				currentNode = currentNode.getParent();
			}
		}
		return ret;
	}

	public IConfigBean getParentConfigBean() {
		IConfigBean ret = null;
		ConfigAttributeTreeTableNode node = this;
		// if this node represents IConfigBean and it is not at the root level then the parent config bean node
		// is one of its ancestors
		if ( getValue() instanceof IConfigBean && node.isRoot() == false ) {
			node = node.getParent();
		}

		// climb up the tree and find the config bean node
		while ( node != null ) {
			if ( node.getValue() instanceof IConfigBean ) {
				ret = (IConfigBean) node.getValue();
				break;
			}
			node = node.getParent();
		}
		
		return ret;
	}

	/**
	 * Get the parent root IConfigBean of tree node
	 */
	public IConfigBean getRootConfigBean() {
		return getConfigBean(false);
	}

	public IConfigBean getConfigBean() {
		return getConfigBean(true);
	}

	protected IConfigBean getConfigBean(boolean nearest) {
		IConfigBean ret = null;
		ConfigAttributeTreeTableNode node = this;

		while ( node != null ) {
			if ( node.getValue() instanceof IConfigBean ) {
				ret = (IConfigBean) node.getValue();
				// When true, returns the nearest bean. When false, keeps climbing and returns the
				// outermost bean found.
				if ( nearest == true ) {
					break;
				}
			}
			node = node.getParent();
		}
		
		return ret;
	}
	
	private IAttributeDescription getAttributeDescription() {
		IConfigBean parentBean = getParentConfigBean();
		IConfigPath parentPath = getConfigPath(parentBean);		

		if (getValue() instanceof IAttributeMap) {
			IAttributeMap map = (IAttributeMap) getValue();
			return map.getAttributeDescription();
		}
		else if (getValue() instanceof IAttributeList) {
			IAttributeList list = (IAttributeList) getValue();
			return list.getAttributeDescription();
		}
		else {
			IAttributeDescription desc = parentBean.getAttributeDescription().getAttributeDescription(parentPath);
			return desc;
		}
	}

	protected Object[] getChildren() {
		
		// check if the node was already populated
		if (m_children != null) {
			return m_children;
		}

		List children = new ArrayList();
		
		if (m_value instanceof IAttributeMap) {
			IAttributeMap map = (IAttributeMap)m_value;

			// Casts to the implementation class to reach getAllAttributeNames(); any other
			// IAttributeMap implementation fails here with a ClassCastException.
			Iterator iter = ((AttributeMapImpl)m_value).getAllAttributeNames().iterator();
			while (iter.hasNext()) {
				try {
					String key = (String)iter.next();
					Object value = map.getAttribute(key);
					IAttributeMetaData amd = map.getAttributeMetaData(key);
					IAttributeDescription attrDesc = map.getAttributeDescription().getAttributeDescription(key);
					Object fixed = attrDesc!=null ? attrDesc.getProperty("mx.config.fixed") : null;

					// filter reference that exist in the bean and have no child.
					if ( ( ( value instanceof IConfigBean==false ) || isLocalReference( (IConfigBean)value ) ) && fixed == null && (amd!=null && amd.isFromConfigBean()) ) {
						ConfigAttributeTreeTableNode newNode = new ConfigAttributeTreeTableNode(this, key, value);
						if ( isAttributeFiltered( newNode.getConfigPath() ) == false ) {
							// Insertion order does not matter because the array is sorted by label
							// below.
							children.add( 0, newNode );
						}
					}
				} catch (ConfigAttributeException e) {
					// A failing attribute is printed and skipped; the remaining entries are still
					// listed.
					e.printStackTrace();
				}
			}
		}
		else if (m_value instanceof IAttributeList) {
			IAttributeList list = (IAttributeList)m_value;
			for (int i = 0; i < list.size(); i++ ) {
				String key = Integer.toString(i);
				Object value = list.getAttribute(i);
				IAttributeMetaData amd = list.getAttributeMetaData(i);

				// filter reference that has no child.
				if ( ( ( value instanceof IConfigBean==false || isLocalReference((IConfigBean)value)) ) && value != null && (amd!=null && amd.isFromConfigBean()) ) {
					ConfigAttributeTreeTableNode newNode = new ConfigAttributeTreeTableNode(this, key, value);
					if ( isAttributeFiltered( newNode.getConfigPath() ) == false ) {
						children.add( 0, newNode );
					}
				}
			}
		}
		// The children are cached after the first call, so later changes to the underlying map or
		// list are not reflected in this node.
		m_children = children.toArray(new Object[children.size()]);
		// Sorting uses toString(), so each child's label is resolved here. Null labels sort as
		// empty strings under the default-locale Collator.
		Arrays.sort(m_children, COMPARATOR);

		return m_children;
	}
	
	/*
	 *	Method returns true if the input parameter was found in the 
	 *	list returned by the plug-in interface getRevertFilteredAttributes()
	 */
	private boolean isAttributeFiltered (IConfigPath attribute) {
		boolean ret = false;
		IConfigPlugin plugin = getPlugin();

		// look for a match
		
		IConfigPath[] paths = getFilteredAttributes(plugin);

		for (int i = 0; i < paths.length; i++) {
			if ( paths[i].equals(attribute)) {
				ret = true;
				break;
			}
		}
		
		return ret;						
	}

	private IConfigPath[] getFilteredAttributes(IConfigPlugin plugin) {
		try {			
			// The reflective lookup is done once per node and reused. Any failure, including a
			// missing method, yields an empty list, so nothing is filtered.
			if (m_pluginMethodCache == null)
				m_pluginMethodCache= plugin.getClass().getMethod("getRevertFilteredAttributes", new Class[]{});

			return (IConfigPath[])m_pluginMethodCache.invoke(plugin, new Object[]{});
		}
		catch(Exception e) {
			return new IConfigPath[]{};
		}
	}

	/*
	 *	Returns true if this node represents an unenumerated map item. Has nothing to do with the actual value, but just with the ordinal as a key 
	 */
	protected boolean isUnenumeratedItem() {
		// it is unenumerated if the parent was unenumerated map (isUnenumMap is true)
		boolean ret = false;
		if ( !isRoot() ) {
			// Depends on the parent's description; a root never counts as an unenumerated item.
			IAttributeDescription parentAdesc = getParent().getAttributeDescription();
			if ( parentAdesc != null ) {
				Boolean b = (Boolean) parentAdesc.getProperty("mx.config.unenumMap");
				if ( b != null && b.booleanValue() ) {
					ret = true;
				}
			} 
		}
		return ret;
	}

	public boolean isRoot() {
		return (m_parent == null);
	}

	private boolean isLocalReference(IConfigBean bean) {
		IConfigBean rootConfigBean = getRootConfigBean();
		String plugInPath = rootConfigBean.getName();

		// Strips from the last "_Default" onward, so "/x/A_Default" becomes the prefix "/x/A".
		// Names without it are used whole.
		if (plugInPath.lastIndexOf("_Default") >= 0)
			plugInPath = plugInPath.substring(0, plugInPath.lastIndexOf("_Default"));

		return (bean.getName().startsWith(plugInPath));
	}

	public boolean isLeaf() {
		if (m_value instanceof IAttributeMap || m_value instanceof IAttributeList) {
			return false;
		}
		else {
			return true;
		}
	}
}
