/*
 * Tree table model behind the revert dialog, with three columns: the node, its current value and
 * its template value. The tree starts at a node holding the plugin's bean, and each node builds
 * and caches its own child array. Column 1 shows only leaf values. Column 2 looks up the same path
 * in the prototype of the nearest bean.
 */
package com.bradetec.ma.gui.config.revert;

import com.bradetec.ma.gui.treetable.AbstractTreeTableModel;
import com.bradetec.ma.gui.treetable.TreeTableModel;
import com.bradetec.ma.gui.util.ReferenceToStringConverter;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;

/**
 * RevertAttributeTreeTableModel extends from AbstractTreeTableModel to provide the model
 * for the Revert tree table dialog
 */
public class RevertAttributeTreeTableModel extends AbstractTreeTableModel implements TreeTableModel {

	/*
	 * protected variables
	 */
    protected static String[] cNames = 
	{"Attribute", "Current Value","Template Value"};

    // Types of the columns.
    protected static Class[] cTypes = {
		TreeTableModel.class, Object.class, Object.class 
		};

    public RevertAttributeTreeTableModel(IConfigPlugin rootPlugin) {
    	super(new ConfigAttributeTreeTableNode(rootPlugin));
    }

	/*
	* get instance value of attribute
	*/
	protected Object getInstanceValue(Object node) {
		// Maps and lists give null, so container rows show an empty current value.
		Object value = ((ConfigAttributeTreeTableNode)node).getValue();
		return (value instanceof IAttributeMap || value instanceof IAttributeList) ? null : value;
	}
	
	/*
	 * get template value of attribute
	 */
	 protected Object getTemplateValue(Object node) {
		Object value = null;
		ConfigAttributeTreeTableNode ttn = (ConfigAttributeTreeTableNode)node;
		// getConfigBean returns the nearest bean at or above the node, and the path passed to the
		// prototype is relative to that bean.
		IConfigBean instance = ttn.getConfigBean();

		// If the bean is not a prototype instance, the template column stays null.
		if (instance.isPrototypeInstance()) {
			Object dummy = getInstanceValue(node);
			value = instance.getPrototype().getAttribute(ttn.getConfigPath(instance));

			if (value instanceof IAttributeMap || value instanceof IAttributeList) {
				// A template container is shown only when it is a config bean and this row has no
				// leaf value; it is then shown by name. Other containers are blanked.
				if (value instanceof IConfigBean && dummy == null) {
					String templateConfigName = ((IConfigBean)value).getName();

					if (templateConfigName.endsWith("_Default") 
							|| templateConfigName.endsWith("_MFDomainDescriptor")
							|| templateConfigName.endsWith("_MQPolicyDescriptor"))
					{
						// Names ending in one of these suffixes are cut at the last '/', so
						// "refs/Q_Default" becomes "refs".
						templateConfigName = templateConfigName.substring(0, templateConfigName.lastIndexOf('/'));
					}

					value = ReferenceToStringConverter.convertToView(templateConfigName);
				}
				else {
					value = null;
				}
			}
		}

		return value;
	}
	
	// The TreeModel interface.
	protected Object[] getChildren(Object node) {
		return ((ConfigAttributeTreeTableNode)node).getChildren();
	}

    public int getChildCount(Object node) { 
    	// getChildren runs twice here; the second call returns the array the node has already
    	// cached.
    	return (getChildren(node) == null) ? 0 : getChildren(node).length; 
    }

    public Object getChild(Object node, int i) {
		return getChildren(node)[i];
    }

	public boolean isLeaf(Object node) 		{ return ((ConfigAttributeTreeTableNode)node).isLeaf(); }

    // The TreeTableModel interface. 

    public int getColumnCount() { return cNames.length; }

    public String getColumnName(int column) { return cNames[column]; }

    public Class getColumnClass(int column) { return cTypes[column]; }

    public Object getValueAt(Object node, int column) {
		switch (column) {
		case 0:
	    	// Returning the node makes the tree column show its toString label, and it lets
	    	// JRevertDialog cast the selected cells back to nodes.
	    	return node;
		case 1:
		    return getInstanceValue(node);
		case 2:
		    return getTemplateValue(node);
		default:
	    	return null;
		}
    }
  
}
