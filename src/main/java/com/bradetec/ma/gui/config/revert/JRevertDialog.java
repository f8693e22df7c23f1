/*
 * Dialog that shows the plugin's configuration as a tree table, lets the user select rows, and
 * checks the selection when OK is pressed. maInitialize builds a RevertAttributeTreeTableModel
 * over the plugin and wraps it in a JTreeTable. OKAction runs validateAttributesToRevert and only
 * passes on to the default OK action when no exception is thrown. After the dialog closes, the
 * caller reads getAttributesToRevert, which turns each selected row's node into a
 * ConfigAttributeSource.
 */
package com.bradetec.ma.gui.config.revert;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.treetable.JTreeTable;
import com.bradetec.ma.gui.treetable.TreeTableModelAdapter;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.impl.AttributeMapImpl;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JButton;

public class JRevertDialog extends JMADialog {

	// instance variables
	private IConfigPlugin m_plugin;
	private JTreeTable m_treeTable;
	private JButton m_okButton;

	public JRevertDialog(JMAFrame parent, IConfigPlugin p) {
		super(parent, "edit.config.revert");
		// The OK button carries its own OKAction so that validation runs first; getButtonActions
		// hands out this action instead of the default OK action.
		m_okButton = new JButton(new OKAction());
		m_plugin = p;
	}

	protected void maInitialize() {

		IConfigBean bean=(IConfigBean)((ConfigBeanModel)m_plugin.getModel()).getData();
		
		RevertAttributeTreeTableModel rattm 
			= new RevertAttributeTreeTableModel(getPlugin());

		m_treeTable = new JTreeTable(rattm);
		// The root node holds the plugin's bean itself; hiding it and showing root handles makes
		// the bean's attributes the top-level, expandable rows.
		m_treeTable.setRootVisible(false);
		m_treeTable.getTree().setShowsRootHandles(true);

		getContentPane().add(JPartitionPanel.merge("r", true, new Component[] { new ExtendedJScrollPane(m_treeTable) }));
	}

	protected void maCleanup() {
		m_plugin = null;
		m_treeTable = null;
	}
  
	/**
	 * Column 0 of the model returns the node itself, which is why the cast on each selected row
	 * works. Each row yields a source made of its nearest enclosing config bean and its path
	 * relative to that bean. With no selection the result is an empty array.
	 */
	public ConfigAttributeSource[] getAttributesToRevert() {
		int selectedRows[] = m_treeTable.getSelectedRows();
		ArrayList res = new ArrayList(selectedRows.length);
		TreeTableModelAdapter rm = (TreeTableModelAdapter)m_treeTable.getModel();
		getBean().getConfigServer();
		for(int i = 0; i < selectedRows.length; i++) {
			ConfigAttributeTreeTableNode node = (ConfigAttributeTreeTableNode)rm.getValueAt(selectedRows[i], 0);
			ConfigAttributeSource src = node.getConfigAttributeSource();
			res.add(src);
		}
		return (ConfigAttributeSource[])res.toArray(new ConfigAttributeSource[res.size()]);
	}
	
	/*
	 * throws exception if the selected attributes can not be reverted, i.e. when they
	 * contain a reference to another configuration
	 */
	private void validateAttributesToRevert() throws Exception {
		int selectedRows[] = m_treeTable.getSelectedRows();
		ArrayList res = new ArrayList(selectedRows.length);
		TreeTableModelAdapter rm = (TreeTableModelAdapter)m_treeTable.getModel();
		getBean().getConfigServer();
		for(int i = 0; i < selectedRows.length; i++) {
			ConfigAttributeTreeTableNode node = (ConfigAttributeTreeTableNode)rm.getValueAt(selectedRows[i], 0);
			Object attribute = node.getValue();
			/*
			 * In case of initially nonexisting beans or attributes getValue() would return null.
			 * We have to get Bean from the node and to take attributes from there
			 */
			 if (attribute == null) {
			 	// A null value means the attribute has no value in the instance, so the check
			 	// moves to the parent container. The parent's path relative to its nearest bean is
			 	// looked up in that bean's prototype, and the template content is checked against
			 	// the prototype path instead of the plugin path.
			 	ConfigAttributeTreeTableNode parent = node.getParent();
			 	IConfigBean bean = parent.getConfigBean();
			 	// When there is no bean, or the bean is not a prototype instance, nothing is
			 	// checked for this row.
			 	if(bean != null && bean.isPrototypeInstance()) {
			 		IConfigPath path =parent.getConfigPath(bean);
			 		Object value = bean.getPrototype().getAttribute(path);
			 		validateAttribute(value,false);
			 	}
			 } else {
			 	validateAttribute(attribute,true);
			 }
		}
	}

	/**
	 * Walks a value recursively and throws as soon as it finds a config bean whose name starts
	 * with the given path: the plugin path when onPlugin is true, otherwise the prototype path.
	 * The three checks are independent ifs, so a bean that is also a map is descended into as
	 * well. Plain values match no check and pass.
	 */
	private void validateAttribute(Object attribute,boolean onPlugin) throws Exception{
		String path;
		if(attribute instanceof IConfigBean) {    			
    			if(onPlugin) {
    				path = m_plugin.getPluginPath();
    			} else {
    				path = getPrototypePath();
    			}
    			if(((IConfigBean)attribute).getName().startsWith(path)) {
    				throw new Exception(
    						"Cannot revert the selected path(s). Within one of the selected path(s) " +
    						"there is a reference to another configuration.");
    			}
    		} 
    		if(attribute instanceof IAttributeMap) {
    			// go deep the tree
    			IAttributeMap map = (IAttributeMap)attribute;
    			// Names are read through AttributeMapImpl, so any map reached here must be that
    			// implementation; otherwise the cast throws, and OKAction reports that exception
    			// like a validation failure.
    			Iterator iter = ((AttributeMapImpl)attribute).getAllAttributeNames().iterator();
    			while (iter.hasNext()) {
    				String key = (String)iter.next();
    				Object value = map.getAttribute(key);
    				validateAttribute(value,onPlugin);
    			}
    		}
    		if(attribute instanceof IAttributeList) {
				// go deep the tree
    			IAttributeList list = (IAttributeList)attribute;
    			for (int i = 0; i < list.size(); i++ ) {
    				String key = Integer.toString(i);
    				Object value = list.getAttribute(i);
    				validateAttribute(value,onPlugin);
    			}
    		}
	}

	/**
	 * Cuts the prototype name at its last "_Default", so "cfg/Web_Default" becomes "cfg/Web". A
	 * name without that text is returned unchanged.
	 */
	private String getPrototypePath() {
		String result = null;

		IConfigBean prototype = getBean().getPrototype();
		String prototypeName = prototype.getName();

		if (prototypeName.lastIndexOf("_Default") >= 0) {
			prototypeName = prototypeName.substring(0, prototypeName.lastIndexOf("_Default"));
		}

		result = prototypeName;

		return result;
	}

	protected IConfigPlugin getPlugin() {
		return m_plugin;
	}

	protected IConfigBean getBean() {
		return (IConfigBean)((ConfigBeanModel)getPlugin().getModel()).getData();
	}

	private class OKAction extends BasicGuiAction {
		public OKAction() {
			super("dialog.ok", getDefaultOKAction());
		}
		/**
		 * On a validation exception the message is shown and the default OK action is not run.
		 */
		public void actionPerformed( ActionEvent e ) {
			try {
				validateAttributesToRevert();
			} catch (Exception ex) {
				MgmtConsole.getMgmtConsole().notifyMessage(4, ex.getMessage(),true);
				return;
			}
			super.actionPerformed(e);
		}
	}

	public Action[] getButtonActions() {
		// add 'Ok' (as default) and 'Cancel' buttons
		return new Action[] { m_okButton.getAction(), getDefaultCancelAction() };
	}

}
