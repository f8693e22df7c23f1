package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.FolderPluginExpandAction;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.ConfigHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * AbstractConfigFolderElementPlugin.
 */
public abstract class AbstractConfigFolderElementPlugin extends AbstractConfigPlugin
{
	/**
	 * Marks plugins of this kind as able to hold children; the constructor adds it to the plugin
	 * attributes.
	 */
	private static final Object[][] ATTRIBUTES =
	{
		{ "CHILD_BEARING", Boolean.TRUE }
	};

	/**
	 * Constructor for AbstractConfigFolderElementPlugin.
	 * @param context
	 * @param pluginFolder
	 * @param tableProperties
	 */
	public AbstractConfigFolderElementPlugin(IPluginContext context,
											 String pluginFolder,
											 Map tableProperties)
	{
		super(context, pluginFolder, tableProperties);
		
		// set up attributes for this folder
		getAttributes().put(ATTRIBUTES);
	}

	/**
	 * Release the receiver's resources.
	 */
	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Construct an instance of IContentPane that represents
	 * the receiver's readable plugin content.
	 */
	protected IContentPane createReadablePluginContentPane()
	{
		return new ConfigFolderContentPane(this);
	}
	
	/**
	 * Get the default action for the receiver, ie an execute method
	 */
	public BasicAction getDefaultAction()
	{
		return new FolderPluginExpandAction(this);
	}

	/**
	 * Get the name of the receiver.
	 */
	public String _getPluginName()
	{
		// Each folder element has the fixed name "_Default", so its path is the plugin folder with
		// "/_Default" appended.
		return "_Default";
	}
	
	/**
	 * Get the path of the receiver.
	 */
	public String _getPluginPath()
	{
		return ConfigHelper.buildPath(super._getPluginPath(), _getPluginName());
	}

	/**
	 * createModel.
	 * @see com.bradetec.ma.plugin.IConfigPlugin#createModel(IConfigServer, boolean)
	 */
	public Object createModel(IConfigServer server, boolean usePrototype)
	{
		Object model = null;
		try 
		{
			// The folder has to exist before super.createModel builds the element inside it. Any
			// failure here or in super.createModel is only reported, and the method then returns
			// null.
			server.createFolder(
				// NOTE: path is to folder NOT the folder element!
				getPluginPath(), createModelMetaAttributes(usePrototype, false), false);
			
			model = super.createModel(server, usePrototype);
		}
		catch (Exception ex) 
		{
			MgmtConsole.getMgmtConsole()
				.notifyMessage(4,
						"Failed to create model: " + getPluginPath(),
						ex, false);
		}
		
		return model;
	}
	
	/**
	 * Copy the receiver's plugin in the context of the plugin factory method.
	 * @param server
	 * @param parentPath
	 * @param preparation
	 * @throws Exception
	 */
	public void copyPlugin(IConfigServer server, String parentPath, Object preparation)
		throws Exception
	{
		// get the target being copied
		Map targetMetaAttrs = server.getMetaAttributes(getPluginPath());
		// Meta-attributes come from the folder path (getPluginPath) and the bean from the element
		// path (_getPluginPath); the two paths differ by the "_Default" name.
		IConfigBean targetCfg = (IConfigBean) server.loadConfigElement(_getPluginPath());

		String destPath = ConfigHelper.buildPath(parentPath, _getPluginName());
		
		// make the copy using the appropriate method determined in the groups plugin
		IConfigBean copyCfg = null;
		Object copyAttrs = null;
		// Prototype mode is on only when preparation equals Boolean.TRUE; null or any other value
		// gives a plain copy.
		boolean usePrototype = (preparation != null && preparation.equals(Boolean.TRUE));
		
		// create the folder for the bean
		server.createFolder(parentPath, convertMetaAttributes(targetMetaAttrs, usePrototype), false);

		// In prototype mode a prototype source produces a new instance and any other source
		// produces a prototype.
		if (usePrototype)
		{
			// anything that is _not_ a prototype can be used to create prototypes
			if (targetCfg instanceof IConfigPrototype)
			{
				copyCfg = (IConfigBean) ((IConfigPrototype) targetCfg).newInstance(destPath);
			}
			else
			{
				copyCfg = (IConfigBean) targetCfg.createPrototype(destPath);
			}
		}
		else
		{
			// only prototypes can use the clone prototype interface, therefore the
			// first condition
			if (targetCfg.isPrototypeInstance())
			{
				copyCfg = (IConfigBean) targetCfg.clonePrototypeInstance(destPath);
			}
			else
			{
				copyCfg = (IConfigBean) ((IAttributeMap) targetCfg).clone();
				copyCfg.setName(destPath);
			}
		}
		
		// set meta-attributes
		copyAttrs = convertMetaAttributes(targetCfg.getMetaAttributes(), usePrototype);
		// The converted meta-attributes are cast to HashMap, so convertMetaAttributes has to
		// return a HashMap.
		copyCfg.setMetaAttributes((HashMap) copyAttrs);

		// store the copy on the server
		server.storeConfigElement(copyCfg);
	}	
}
