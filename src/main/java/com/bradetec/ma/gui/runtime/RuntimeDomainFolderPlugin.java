/*
 * Root node of the runtime tree, shown as "Managed Objects". It reuses the folder expansion
 * inherited from RuntimeFolderPlugin. Because its path is "/", expanding it lists the top level of
 * the config server. It adds a log submenu to the system menu, creates its model lazily, and
 * builds its tooltip from the current domain connection.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.action.RuntimeClearLogAction;
import com.bradetec.ma.gui.action.RuntimeSaveLogFileAction;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.IPluginContext;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JSeparator;

public class RuntimeDomainFolderPlugin extends RuntimeFolderPlugin
{
	public static final String PLUGIN_NAME = "Managed Objects";
	public static final String PLUGIN_TYPE = "RuntimeDomain";
	public static final String DISPLAY_TYPE = "RuntimeDomain";

	/**
	 * Key/value pairs put into the plugin attributes in the constructor. They mark this node as a
	 * system plugin with its own type and display type.
	 */
	private static final Object[][] ATTRIBUTES = {
		{"TYPE", PLUGIN_TYPE},
		{"SYSTEM", "true"},
		{"DISPLAY_TYPE", DISPLAY_TYPE},
	};

	private RuntimeDomainFolderModel m_model = null;

	public String getPluginName()
	{
		return PLUGIN_NAME;
	}

	/**
	 * The inherited expand() lists this path on the config server, so the root's children are the
	 * top-level entries.
	 */
	public String getPluginPath()
	{
		return "/";
	}

	public RuntimeDomainFolderPlugin(IPluginContext ctx)
	{
		// The name and the map are null because getPluginName() supplies the fixed name instead.
		super(ctx, null, null);
		getAttributes().put(ATTRIBUTES);
	}

	public void dispose()
	{
		m_model = null;
	}

	/**
	 * Get System Menu Items
	 * Provide access to View Log, Clear Log, Save Log File
	 */
	protected JComponent[] getSystemMenuItems()
	{
		// The result is the inherited items, then a separator, then one "Log" submenu holding the
		// entries from getLogMenuItems().
		JComponent[] base = super.getSystemMenuItems();

		// LogAction only carries the resource name used to label the submenu; it has no behaviour
		// of its own.
		JBasicMenu logMenuItem = new JBasicMenu(new LogAction("runtime.log.central"));
		JComponent[] items = getLogMenuItems();
		for(int i=0; i<items.length; i++)
		{
			logMenuItem.add(items[i]);
		}

		return Helper.combineMenu(base, new JComponent[] { new JSeparator(), logMenuItem }, false);
	}

	/**
	 * This is protected so subclasses can supply other log entries. Each action is bound to this
	 * plugin, and the order is view, clear, save.
	 */
	protected JComponent[] getLogMenuItems()
	{
		ArrayList list = new ArrayList();
		list.add(new JBasicMenuItem(new RuntimeViewLogAction(this)));
		list.add(new JBasicMenuItem(new RuntimeClearLogAction(this)));
		list.add(new JBasicMenuItem(new RuntimeSaveLogFileAction(this)));
		return (JComponent[])list.toArray(new JComponent[list.size()]);
	}

	public JPropSheetDialog getPropSheetDialog()
	{
		return new RuntimeDomainFolderDialog(getPluginContext().getMgmtConsole());
	}

	/**
	 * The model is built on first use and cached. dispose() clears it, so the next call builds a
	 * new one.
	 */
	public Object getModel()
	{
		if (m_model == null)
		{
			m_model = new RuntimeDomainFolderModel(this, getPluginContext());
		}
		return m_model;
	}

	public List getToolTipList()
	{
		DomainConnectionModel connInfo = getPluginContext().getConnectionInfo();
		List toolTipList = new ArrayList();

		// Connection, domain and URL lines are always added, even if a value is null.
		toolTipList.add(formatToolTipText("Connection", connInfo.getConnectionName()));			
		toolTipList.add(formatToolTipText("Domain", connInfo.getDomainName()));			
		toolTipList.add(formatToolTipText("URL", connInfo.getUrl()));
		
		String user = connInfo.getUserName();
		// A blank user name such as "  " trims to length 0 and is left out of the tooltip.
		if (user != null && user.trim().length() > 0)
		{
			toolTipList.add(formatToolTipText("User Name",user));
		}
		
		return toolTipList;
	}

	 /**
	  * This exists only so the submenu has an action with a named label.
	  */
	 private class LogAction extends BasicGuiAction
	 {
		  public LogAction(String a_name)
		  {
				super(a_name);
		  }
	 }
}
