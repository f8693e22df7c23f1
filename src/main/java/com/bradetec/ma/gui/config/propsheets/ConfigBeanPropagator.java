package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigContext;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigServer;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelPropagationException;

/**
 * Writes edits, creations and deletions of a ConfigBeanModel through to the bean's config server;
 * models whose data is not an IConfigBean are passed over.
 */
public class ConfigBeanPropagator implements ModelObjectPropagator
{
    private IConfigPlugin   m_plugin;
    private String          m_renameOld;
    private String          m_renameNew;

    public ConfigBeanPropagator()
    {
        this(null);
    }

    public ConfigBeanPropagator(IConfigPlugin plugin)
    {
        setPlugin(plugin);
    }

    public IConfigPlugin getPlugin()
    {
        return m_plugin;
    }

    public void setPlugin(IConfigPlugin plugin)
    {
        m_plugin = plugin;
    }

    protected IConfigContext getConfigContext()
    {
        // Needs a plugin set; the no-arg constructor leaves it null.
        return m_plugin.getPluginContext().getConfigContext();
    }

    /**
     * Stores, applies any pending rename, then commits when transacted; on any failure it rolls
     * back and rethrows wrapped.
     */
    public void propagateModelEdit(ModelObjectAdapter adapter) throws ModelPropagationException
    {
    	ConfigBeanModel model = (ConfigBeanModel) adapter.getModelObject();
        IConfigServer server = null;
    	try
        {
            if (model.getData() instanceof IConfigBean)
            {
                server = ((IConfigBean) model.getData()).getConfigServer();
                server.storeConfigElement((IConfigBean) model.getData());

            	// The pending rename is cleared once applied, so a later edit through this
            	// propagator does not repeat it.
            	if (m_renameOld != null)
                {
            		server.rename(m_renameOld, m_renameNew);
            		m_renameOld = null;
            		m_renameNew = null;
            	}

				if (server.isTransacted())
				{
					server.commit();
                }

            }
        }
        catch(Exception e)
        {
            if (model.getData() instanceof IConfigBean)
            {
                server = ((IConfigBean) model.getData()).getConfigServer();

				try {
					// A failed rollback is only logged so the original failure still reaches the
					// caller.
					server.rollback();
				} catch (ConfigServiceException ce) {
					Helper.logDebugMessage("Failed to rollback changes: "
							+ ((IConfigBean) model.getData()).getName());
                }
            }

            throw new ModelPropagationException(e);
        }
    }

    /**
     * (Re)Compute the final name, based on underlined data may have been changed before...
     * Use the view name value
     * @param model
     * @return New name
     */
    protected String rename(ConfigBeanModel model)
    {
        String oldName = ((IConfigBean) model.getData()).getName();
        // Keeps everything up to and including the last '/'; a name without '/' yields an empty
        // parent, e.g. "/a/b" with view name "c" gives "/a/c".
        String parentPath = oldName.substring(0, oldName.lastIndexOf('/') + 1);

		String viewName = model.getViewName();
		StringBuffer sbNewName = new StringBuffer(parentPath);
		sbNewName.append(viewName);
		return sbNewName.toString();
	}

	/**
	 * Rename the model bean at the next transaction execution (at commit)
	 * 
	 * @param oldName
	 * @param newName
	 */
	protected void delayedRename(String oldName, String newName) {
		this.m_renameOld = oldName;
		this.m_renameNew = newName;
	}

    public void propagateModelCreation(ModelObjectAdapter adapter) throws ModelPropagationException
    {
        try
        {
        	ConfigBeanModel model = (ConfigBeanModel) adapter.getModelObject();
            if (model.getData() instanceof IConfigBean) {
		        String newName = rename(model);
                IConfigBean bean = (IConfigBean)model.getData();

                // Rename means an attribute changed !!!
                if (!newName.equals(bean.getName())) {
                    // Name changed => Check for existance.
                	IConfigServer server = bean.getConfigServer();

					// Refuses to overwrite an existing configuration at the target name.
					if (server.pathExists(newName))
					{
						throw new Exception("A configuration with name '" + newName + "' already exists");

                    }

                    // Safe 2 rename
                    if (server.pathExists(bean.getName()))
                    {
                    	delayedRename(bean.getName(), newName);
					} else {
						bean.setName(newName);
					}
                }
            }

			// Now call very well the standard edit...
			propagateModelEdit(adapter);
        }
        catch (ModelPropagationException e) {
			// Rethrown unchanged so it is not wrapped a second time.
			throw e;
        }catch (Exception e) {
            throw new ModelPropagationException(e);
        }
    }

	/* (non-Javadoc)
	 * @see modelobjects.framework.model.ModelObjectPropagator#propagateModelDeletion(modelobjects.framework.model.ModelObjectAdapter)
	 */
	public void propagateModelDeletion(ModelObjectAdapter adapter) throws ModelPropagationException {

		ConfigBeanModel model = (ConfigBeanModel) adapter.getModelObject();

		performModelDeletion(model);
	}
    /**
     * Perform the model deletion either this model or its childs one.
     * By default delete the node in entirely. You may refine this method 
     * for something more specific.
     * @param model
     * @throws ModelPropagationException
     */
    public void performModelDeletion(ConfigBeanModel model) throws ModelPropagationException {
        IConfigServer configServer = null;
        try
        {

            if(model != null){
                if (model.getData() instanceof IConfigBean)
                {
                    IConfigBean bean = (IConfigBean) model.getData();
                    configServer = bean.getConfigServer();

					String[] deletedNames = getDeleteNames(bean);
					// Subclasses returning null abort the deletion; the default returns the bean's
					// own name.
					if (deletedNames == null)
					{
					    throw new IllegalArgumentException("No beans to delete");
                    }
                    // Actually delete old element
					configServer.removeConfigElements( deletedNames );

                    if (configServer.isTransacted())
                    {
                    	configServer.commit();
                    }
                }
            }
        }catch (Exception e) {
            throw new ModelPropagationException(e);
        }
    }

    /**
     * Return the full list of bean names to delete.
     * @param bean modified bean
     * @return full list of bean names to delete.
     */
    protected String[] getDeleteNames(IConfigBean bean) {

		return new String[] { bean.getName() };
    }
}
