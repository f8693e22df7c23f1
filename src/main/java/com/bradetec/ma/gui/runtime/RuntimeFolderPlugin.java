/*
 * Folder node in the runtime tree. expand() lists the entry maps under this plugin's path on the
 * config server. It turns each map into a child through createChildPlugin and adds it with
 * addChildPlugin, reporting progress on the status bar. Folder entries become nested
 * RuntimeFolderPlugins. Element entries become factory-made plugins only when the factory marks
 * them as a runtime root, and their STATE is replaced with the agent manager's container state.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.FolderPluginExpandAction;
import com.bradetec.ma.gui.file.FileFolderDialog;
import com.bradetec.ma.gui.file.FileFolderPluginModel;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IRuntimePluginFactory;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.runtime.IState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;

public class RuntimeFolderPlugin extends AbstractRuntimePlugin
{
	private static final String DISPLAY_TYPE = "Folder";
	/**
	 * CHILD_BEARING marks the node as able to hold children, and "Folder" is what the content
	 * pane's Type column shows.
	 */
	private static final Object[][] ATTRIBUTES = {
		{"DISPLAY_TYPE", DISPLAY_TYPE},
		{"CHILD_BEARING", Boolean.TRUE},
	};

	private FileFolderPluginModel m_model = null;
	
	public RuntimeFolderPlugin(IPluginContext ctx, String name, Map map)
	{
		super(ctx, name, map);
		getAttributes().put(ATTRIBUTES);
	}

	public void dispose()
	{
		m_model = null;		
	}
	
	public BasicAction getDefaultAction()
	{
		return new FolderPluginExpandAction(this);
	}
	
	/**
	 * It returns true on success and on failure alike; a failure is reported to the console at
	 * level 4 instead.
	 */
	public boolean expand()
	{
		JProgressBar progressBar = MgmtConsole.getMgmtConsole().getStatusBar().getProgressBar();
		
		try
		{
			String path = getPluginPath();
			Set folderList = getPluginContext().getConfigContext().getConfigServer().list(path);
			
			Iterator iter = null;
			if (folderList != null)
			{
				iter = folderList.iterator();
			}

			// A null listing gives a total of 0, so the loop is skipped and the bar's range is
			// 0..0.
			int totalCount = (folderList != null) ? folderList.size() : 0;
			int actualCount = 0;

			if (progressBar != null)
			{
				progressBar.setMinimum(0);
				progressBar.setMaximum(totalCount);
				progressBar.setVisible(true);
			}
												 
			while (iter != null && iter.hasNext())
			{
				// Each entry is cast to HashMap, so an entry of another Map type throws here and
				// lands in the catch below.
				Map info = (HashMap)iter.next();
				
				// The pre-increment makes the count start at 1: three entries give "1 of 3", "2 of
				// 3", "3 of 3".
				String statusMsg = "Loading runtime element " + ++actualCount + " of " + totalCount;
	
				MgmtConsole.getMgmtConsole().notifyMessage(0, statusMsg, null, false);
	
				if (progressBar != null)
				{
					progressBar.setValue(actualCount);
				}
											
				IPlugin plugin = createChildPlugin(null, info);
				// The same map is passed on, with its _FOLDER_NAME or _ELEMENT_IDENTITY key
				// already removed by createChildPlugin.
				addChildPlugin(plugin, info);
			}
		}
		catch (Exception ex)
		{
			MgmtConsole.getMgmtConsole().notifyMessage(
				4, "RuntimeFolderPlugin::expand failed", ex, false);			
			return true;
		}
		finally
		{
			// This runs on success and on failure, so the bar is always hidden and released once
			// obtained.
			if (progressBar != null)
			{
				progressBar.setVisible(false);
				MgmtConsole.getMgmtConsole().getStatusBar().releaseProgressBar();
			}
		}
		return true;
	}
	
	protected IPlugin createChildPlugin(String pluginPath, Map props)
	{
		IPlugin plugin = null;
		
		String fullPath = null;
		String shortPath = null;
		String logicalName = null;
		String displayType = null;
		String configVersion = null;
		String productVersion = null;
		boolean folder = false;

		try
		{
			if (props.containsKey("_FOLDER_NAME"))
			{
				// The key is removed from the shared map. The short name is the text after the
				// last '/': "/a/b/c" gives "c", and a path with no '/' is kept whole.
				fullPath = (String)props.remove("_FOLDER_NAME");
				shortPath = fullPath.substring(fullPath.lastIndexOf('/') + 1);
				folder = true;
			}
			else if (props.containsKey("_ELEMENT_IDENTITY"))
			{
				IElementIdentity id = (IElementIdentity)props.remove("_ELEMENT_IDENTITY");
				String[] nameArray = id.getNameComponents();
				// The last name component becomes the display name, while the full name is kept
				// for the container-state lookup below.
				shortPath = nameArray[nameArray.length - 1];
				logicalName = id.getName();
			}
			else
			{
				// A map with neither key produces no child.
				return null;
			}
			
			// TYPE is checked before the folder flag, so a folder entry that carries TYPE takes
			// the factory route. If no runtime-root factory is found, plugin stays null.
			if (props.containsKey("TYPE"))
			{
				displayType = (String)props.get("TYPE");
				configVersion = (String)props.get("CONFIG_VERSION");
				productVersion = (String)props.get("PRODUCT_VERSION");

				// See if the factory provides a runtime root
				IRuntimePluginFactory runtimeFactory = getPluginContext().getRuntimeContext().getPluginFactory(displayType, configVersion, productVersion);

				if (runtimeFactory != null && runtimeFactory.getAttributes().isRuntimeRoot())
				{
					String infoString = "RuntimeFolderPlugin::createChildPlugin(" + shortPath + " " + displayType + " c=" + configVersion + " p=" + productVersion + ")";
					Helper.logDebugMessage(infoString);

					// substitute the real container state as returned from the connector
					IState containerState = getPluginContext().getConnectionInfo().getAgentManagerConnection().getContainerStateByLogicalName(logicalName);

					// This overwrites any STATE in the map before the factory reads it.
					props.put("STATE", containerState);

					plugin = runtimeFactory.createPlugin(getPluginContext(), shortPath, productVersion, props);
				}
			}
			else if (folder)
			{
				plugin = new RuntimeFolderPlugin(getPluginContext(), shortPath, props);
			}
		}
		catch (Exception ex)
		{
			// Any exception is reported at level 4, and plugin, possibly still null, is returned.
			MgmtConsole.getMgmtConsole().notifyMessage(
				4, "RuntimeFolderPlugin::createChildPlugin failed", ex, false);			
		}
		return plugin;
	}
	
	protected IContentPane createReadablePluginContentPane()
	{
		return new RuntimeFolderContentPane(this);
	}
	
	protected boolean isReadDeniable()
	{
		return true;
	}
	
	public JPropSheetDialog getPropSheetDialog()
	{
		// The dialog is keyed by this folder's plugin name.
		return new FileFolderDialog(MgmtConsole.getMgmtConsole(), getPluginName());
	}

	/**
	 * The model is built on first use and cached until dispose() clears it.
	 */
	public  Object getModel()
	{
		if (m_model == null)
		{
			m_model = new FileFolderPluginModel(this);
		}
		return m_model;			
	}
}
