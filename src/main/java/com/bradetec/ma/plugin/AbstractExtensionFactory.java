/*
 * Base for container extension factories: subclasses supply the id, config type and versions, and
 * createModel uses them to create a new config bean in a folder derived from an existing model's
 * name. The folder is created first, then the bean is created in it, as a prototype when the
 * source model is an IConfigPrototype. Finally the modelCreated hook, empty here, lets subclasses
 * fill in the new bean before it is returned.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.ConfigHelper;

public abstract class AbstractExtensionFactory implements IContainerExtensionFactory {
	abstract public String getId();

	public String getDescription() { return getId(); }
	abstract public String getConfigType();
	abstract public String getConfigVersion();
	abstract public String getProductVersion();
	abstract public JConfigDialog getPropertySheet(JConfigDialog oldSheet, IPluginContext pluginContext) throws Exception;
	protected String getPath(IConfigBean model)
	{
		// Keeps only the last segment of the model name: "/a/b/Broker1" gives "/System/Container
		// Extensions/Broker1", and a name without a slash is used whole because lastIndexOf
		// returns -1.
		return "/System/Container Extensions/"+model.getName().substring(model.getName().lastIndexOf("/")+1);
	}
	public boolean isComponentDependent(String string, String string1, String string2) { return false; }

	public void modelCreated(IConfigBean model) throws ConfigServiceException {}
	public void modelCopied(IConfigBean model) throws ConfigServiceException {}
	public IConfigBean createModel(IConfigBean model) throws ConfigServiceException
	{
		IConfigServer configServer = model.getConfigServer();

		String rootFolder = getPath(model);
		String fullModelFolder = rootFolder +"/" + getId();

		// Creates the parent folder before the bean is placed beneath it at rootFolder plus "/"
		// plus the factory id.
		model.getConfigServer().createFolder(rootFolder, null, true);
		System.out.println("creating extension model " + getConfigType() + ", v" + getConfigVersion() + " in '" + fullModelFolder + "'");
		boolean isPrototype = model instanceof IConfigPrototype;
		IConfigBean newModel = ConfigHelper.createBean( configServer, fullModelFolder, getConfigType(), getConfigVersion(), getProductVersion(), isPrototype);
		modelCreated(newModel);
		return newModel;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().getName());
		buf.append(" [");
		buf.append(getId());
		buf.append(", ");
		buf.append(getDescription());
		buf.append(", ");
		buf.append(getConfigType()).append(", ").append(getConfigVersion());
		buf.append("]");
		return buf.toString();
	}
}
