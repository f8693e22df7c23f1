package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.JWorkspacePanel;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.AnnotationPluginAction;
import com.bradetec.ma.gui.action.CopyPluginAction;
import com.bradetec.ma.gui.action.CutPluginAction;
import com.bradetec.ma.gui.action.DeletePluginAction;
import com.bradetec.ma.gui.action.ExportPluginAction;
import com.bradetec.ma.gui.action.GoToInstanceAction;
import com.bradetec.ma.gui.action.GoToTemplateAction;
import com.bradetec.ma.gui.action.PastePluginAction;
import com.bradetec.ma.gui.action.PasteSpecialAction;
import com.bradetec.ma.gui.action.PropSheetAction;
import com.bradetec.ma.gui.action.RefreshPluginAction;
import com.bradetec.ma.gui.action.RenamePluginAction;
import com.bradetec.ma.gui.action.UpgradePluginAction;
import com.bradetec.ma.gui.config.revert.RevertAction;
import com.bradetec.ma.gui.domain.AgentManagerConnection;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginAttributes;
import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.ConfigServiceRuntimeException;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.IConfigType;
import com.bradetec.mx.config.util.ConfigHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Base class for all configuration plugins
 */

public abstract class AbstractConfigPlugin extends AbstractGUIPlugin implements IConfigPlugin
{
    public AbstractConfigPlugin(IPluginContext context, String path, Map plugInAttributes)
    {
        // The given map is copied into a new PluginAttributes, so later changes to the caller's
        // map are not seen here.
        super(context, path);        
        // These plug in attributes should have been passed down as a PluginAttributes object,
        // not a Map.  
        setAttributes(new PluginAttributes());
        getAttributes().put(plugInAttributes);        

        m_model = null;
    }
    
    protected JWorkspacePanel getWorkspacePanel()
    {
    	// This always uses the "Configure" workspace panel.
    	return getPluginContext().getWorkspace().getWorkspacePanel("Configure");
    }
    
    /**
     * Refresh the configuration from the server.
     */
	public void refresh()
	{
	    Helper.logDebugMessage( "refresh config plugin - " + getClass().getName());
	    //        	
		JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());		
		try
		{
		    // getModel() may load the bean from the server on first use, and may return null if
		    // that fails.
		    Object model = getModel();
		    if(	model instanceof ConfigBeanModel &&
			    ((ConfigBeanModel)model).getData() instanceof IConfigBean)
	        {
        		((IConfigBean)((ConfigBeanModel)model).getData()).refresh();
	        }
		
		    super.refresh();
		}
		catch(ConfigServiceException e)
		{
    		// A failed refresh is only logged as a warning; it does not stop the caller.
    		Helper.logWarningMessage(e.getMessage());
    	}
		finally
		{
    		// The wait cursor is released in every case, including when the refresh fails.
    		cursor.release();
    	}
	}
    
    public boolean isTemplatePrototype()
    {
        boolean isPrototype = false;
        
        // The key check comes first, so a plugin without a template type is neither a prototype
        // nor an instance. The value is assumed to be a String.
        if (getAttributes().containsKey("TEMPLATE_TYPE") &&
        	((String)getAttributes().get("TEMPLATE_TYPE")).equals("prototype"))
        {
            isPrototype = true;
        }
        
        return isPrototype;
    }

    public boolean isTemplateInstance()
    {
        boolean isInstance = false;
        
        if (getAttributes().containsKey("TEMPLATE_TYPE") &&
        	((String)getAttributes().get("TEMPLATE_TYPE")).equals("instance"))
        {
            isInstance = true;
        }
        
        return isInstance;
    }


    /**
     * The default action is the action of the first properties menu item. The method returns null
     * when that item is not a button or its action is not a BasicAction.
     */
    public BasicAction getDefaultAction()
    {
        // assume first option is what we want...
        BasicAction action = null;
        JComponent[] items = getPropertiesMenuItems();
                
        if( items != null &&
            items.length > 0 &&
            items[0] instanceof AbstractButton)
        {
	        Action tmp = ((AbstractButton)items[0]).getAction();
    	    if( tmp instanceof BasicAction )
	        {
	            action = (BasicAction)tmp;
        	}
        }
        
        return action;
    }
    
    public List getToolTipList()
    {
        List toolTipList = super.getToolTipList();

        // The prototype check comes first, so a prototype never shows the "Linked to template"
        // line.
        if (isTemplatePrototype())
        {
            toolTipList.add(formatToolTipText("Template", "yes"));
        }
        // check for "Linked to Template" only if this is not a Prototype itself.
        else if (isTemplateInstance())
        {
            // the "Linked..." text deals with the way we currently are building the template
            // Prototype path, eg MyTemplate is the template folder, MyTemplate/XXX is the prototype.
            String templateName = "COULD NOT DETERMINE";
            
            try
            {
                // This assumes the model is a ConfigBeanModel that holds an IConfigBean; any
                // failure falls through to the catch below.
                IConfigPrototype template  = ((IConfigBean)((ConfigBeanModel) getModel()).getData()).getPrototype(); 

                if (template == null)
                {
                    templateName = "na";
                }
                else
                {
                    templateName = template.getName();
                    
                    // assumes the prototype has a very specific name.
                    if (templateName.endsWith("_Default"))
                    {
                        int index = templateName.lastIndexOf("_Default");
                        templateName = templateName.substring(0, index-1);
                    }

                }
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to determine template linkage", e, false);
            }
            
            toolTipList.add(formatToolTipText("Linked to template", templateName));
        }
        
        return toolTipList;
    }
    
    public void dispose()
    {
        super.dispose();

        // free the model
        m_model = null;
    }

    //
    // additional metadata to add to the config element
    // override in derived class to add additional meta data
    protected HashMap createModelMetaAttributes(boolean isPrototype, boolean isInstance)
    {
        HashMap metaAttributes = new HashMap();
                    
        PluginAttributes attributes = getAttributes();
        
        //
        // add the standard meta attributes
        metaAttributes.put("TYPE", attributes.getType());
        metaAttributes.put("PRODUCT_VERSION", attributes.getProductVersion());
        metaAttributes.put("CONFIG_VERSION", attributes.getConfigVersion());
        
        //
        // store this as a template?
        if (isPrototype)
        {
            metaAttributes.put("TEMPLATE_TYPE", "prototype");
        }
        else if (isInstance)
        {
            metaAttributes.put("TEMPLATE_TYPE", "instance");
        }                                

        return metaAttributes;                                
    }

    //
    // override in derived class to add additional meta data
    protected void buildModelInternalDefaults(IConfigBean bean )
    {
        return;
    }
    
    /**
     * The model is cached. Once it exists, it is returned unchanged, whatever createAsPrototype is
     * passed later.
     */
    public Object createModel(IConfigServer configServer, boolean createAsPrototype)
    {
        // if we already have a model, return it
        if (m_model != null)
            return m_model;

		// make sure we always return the same model
        IConfigBean configBean = null;
        try
		{            
            
            Helper.logDebugMessage("createModel(" + _getPluginPath() + ")");
            
            PluginAttributes attributes = getAttributes();
            // create an empty model
            configBean = configServer.createConfigBean(
                _getPluginPath(),
                attributes.getType(),
                attributes.getConfigVersion(),
                createAsPrototype);
            
            // add any additional meta info to the bean            
            HashMap metaAttributes = createModelMetaAttributes(createAsPrototype, false);
                        
            if (metaAttributes != null &&
                !metaAttributes.isEmpty())
            {
                Helper.logDebugMessage("Setting meta attributes on configuration: " + configBean.getName());
                configBean.setMetaAttributes(metaAttributes);
            }
        }
        catch(Exception e)
        {
        	MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create model: " + _getPluginPath(), e, false);
        }

        
        // On failure m_model stays null, so a later call tries again.
        if (configBean != null)
    		m_model = new ConfigBeanModel(configBean, getPluginName());

        return m_model;
    }

    /**
     * This loads from the server only while no model is cached. A failed load returns null and is
     * retried on the next call.
     */
    public Object getModel()
    {
      	// if we already have a model, return it
        if (m_model != null)
            return m_model;

		// make sure we always return the same model
        IConfigBean configBean = null;
        try
		{
            Helper.logDebugMessage("getModel(" + _getPluginPath() + ")");
            configBean = (IConfigBean)getPluginContext().getConfigContext().getConfigServer().loadConfigElement(_getPluginPath());
        }
        catch(Exception e)
        {
        	MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to load model: " + getPath(), e, false);
        }

        if (configBean != null)
    		m_model = new ConfigBeanModel(configBean, getPluginName());

        return m_model;
    }

    protected IConfigType getModelMetaData()
    {
        // The method returns null when the plugin has no type or when loading the type fails.
        IConfigType ct = null;

      	PluginAttributes attrs = getAttributes();
        String type = attrs.getType();
        if (type != null)
        {
            Helper.logDebugMessage("getModelMetaData(" + attrs.getType() + ")");

	        try
			{
    	        IConfigServer configServer = getPluginContext().getConfigContext().getConfigServer();
        	    ct = configServer.loadConfigType(type, attrs.getConfigVersion());
        	}
        	catch(Exception e)
        	{
        	    MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to load meta data: " + attrs.getType(), e, false);
        	}
        }

        return ct;
    }

    //
    // Menu (and Menu Item) creation methods
    //
    
    protected JComponent getEditCutMenuItem()
    {
        return new JBasicMenuItem(new CutPluginAction(this));
    }

	//
    // copy			ctrl+c
	protected JComponent getEditCopyMenuItem()
    {
        return new JBasicMenuItem(new CopyPluginAction(this));
    }

	//
    // paste		ctrl+v
	protected JComponent getEditPasteMenuItem()
    {
        return new JBasicMenuItem(new PastePluginAction(this));
    }

	//
    // paste and rename	ctrl+r
	protected JComponent getEditPasteSpecialMenuItem()
    {
        return new JBasicMenuItem(new PasteSpecialAction(this));
    }

	//
    // revert	
	protected JComponent getEditRevertMenuItem()
    {
        return new JBasicMenuItem(new RevertAction(this));
    }

	//
    // Properties
    protected JComponent[] getPropertiesMenuItems()
    {
        // The first item here also serves as the default action in getDefaultAction.
        JComponent[] items = new JComponent[1];

        items[0] = new JBasicMenuItem(new PropSheetAction(this));;

        return items;
    }
    
    //
    // Edit Menu - this is the complete group
    protected JComponent[] getEditMenuItems()
    {
		final int EDITCONFIG_OPTION_CUT = 0;
		final int EDITCONFIG_OPTION_COPY = 1;
		final int EDITCONFIG_OPTION_PASTE = 2;
		final int EDITCONFIG_OPTION_PASTESPECIAL = 3;
		final int EDITCONFIG_OPTION_REVERT = 4;        

        // The order of this array sets the menu order. A subclass can drop an entry by returning
        // null from the matching getter, because null items are skipped.
        int[] optionsForPlugin = new int[]{EDITCONFIG_OPTION_CUT, EDITCONFIG_OPTION_COPY, EDITCONFIG_OPTION_PASTE, EDITCONFIG_OPTION_PASTESPECIAL, EDITCONFIG_OPTION_REVERT};
        
        ArrayList menuItems = new ArrayList();
        
        JComponent nextItem = null;
        
        for (int i = 0; i < optionsForPlugin.length; i++)
        {
	        // get and add the next menu item
	        switch(optionsForPlugin[i])
	        {
	            case EDITCONFIG_OPTION_CUT:
	                nextItem = getEditCutMenuItem();
	                break;
	            case EDITCONFIG_OPTION_COPY:
	                    nextItem = getEditCopyMenuItem();
	                break;
	            case EDITCONFIG_OPTION_PASTE:
	                    nextItem = getEditPasteMenuItem();
	                break;
	            case EDITCONFIG_OPTION_PASTESPECIAL:
	                    nextItem = getEditPasteSpecialMenuItem();
	                break;
	            case EDITCONFIG_OPTION_REVERT:
	                    nextItem = getEditRevertMenuItem();
	                break;
	        }

	        if (nextItem != null)
	        {
	            menuItems.add(nextItem);
	            // The item is reset so that an unmatched option cannot add the previous item a
	            // second time.
	            nextItem = null;
	        }
        }

        // convert to array and return
        JComponent[] rc = (JComponent[])menuItems.toArray(new JComponent[menuItems.size()]);
        return rc;
    }

    //
	// System Menu 
	protected JComponent[] getSystemMenuItems()
    {
		ArrayList list = new ArrayList();
		
        JComponent nextItem = null;
			
		// delete
		nextItem = new JBasicMenuItem(new DeletePluginAction(this));
	    list.add(nextItem);

		// rename
		nextItem = new JBasicMenuItem(new RenamePluginAction(this));
	    list.add(nextItem);
	        
		// export
		nextItem = new JBasicMenuItem(new ExportPluginAction(this));
	    list.add(nextItem);

		// upgrade
		nextItem = new JBasicMenuItem(new UpgradePluginAction(this));
	    list.add(nextItem);
	        
		// convert to array and return
		return (JComponent[]) list.toArray(new JComponent[0]);
    }

    //
    // View Menu
    protected JComponent[] getViewMenuItems()
    {
        ArrayList list = new ArrayList();

        //
        // add system Menu items
        list.add(new JBasicMenuItem(new RefreshPluginAction (this)));

        String type = getAttributes().getType();
        String configVersion = getAttributes().getConfigVersion();        
        String productVersion = getAttributes().getProductVersion();
        
        // need to access the factories to get the Attributes, since the plugin doesn't
        // provide access to a self reference
        IConfigPluginFactory factory = 
            getPluginContext().getConfigContext().getPluginFactory(
                type, 
                configVersion, 
                productVersion);
            
        // this check needs to look at type first to ensure that 
        // template prototype types can't "Go To Instance"
        boolean isPrototype = isTemplatePrototype();
        boolean isInstance = isTemplateInstance();
        // The Go To entries are offered only when the factory for this type is creatable or is a
        // component. A missing factory hides both of them.
        if (factory != null && 
        (
            factory.getAttributes().isCreatable() || 
            factory.getAttributes().isComponent()
        ))
        {
            // Can't edit the prototype and view instances.
            if (isPrototype == false)
            {
                list.add(new JBasicMenuItem(new GoToInstanceAction(this)));
            }
            
            // Can't view the template from a prototype
            if (isInstance == true)
            {
                list.add(new JBasicMenuItem(new GoToTemplateAction(this)));
            }
        }

            
        // add annotation menu
        if(!isInstance && !isPrototype)
        {
        	addAnnotationMenu(list);    	
        }
        
        // convert to array and return
        JComponent[] rc = (JComponent[])list.toArray(new JComponent[list.size()]);
        return rc;
    }
    // add annotation menu if an annotation provider exists for this type
    protected void addAnnotationMenu(List list)
    {
    	String type = getAttributes().getType();        
        String configVersion = getAttributes().getConfigVersion(); 
        String productVersion = getAttributes().getProductVersion();
        
        // The menu entry is shown only when the library has an annotation provider for this type
        // and version.
        boolean enabled = ( null != getPluginContext().getLibrary().getAnnotationProvider(type, configVersion, productVersion) );
    	if(enabled)
        {
    		list.add(new JBasicMenuItem(new AnnotationPluginAction(this)));
    	}    	        	
    }

    public void goToInstance()
    {
        AgentManagerConnection amc = getPluginContext().getConnectionInfo().getAgentManagerConnection();

        String elementId = getPluginPath();
        // Folder element plugins use their internal path as the configuration ID when looking up
        // running components.
        if (this instanceof AbstractConfigFolderElementPlugin)
        {
            elementId = ((AbstractConfigFolderElementPlugin)this)._getPluginPath();
        }        
        
        IIdentity[] ids = amc.getActiveComponentIdentitiesByConfigID(elementId);        
        
        // When several components are active, only the first one is shown.
        if (ids.length > 0)
        {
            // only the first one in the array is displayed
            IIdentity id = ids[0];                
            // The component's container name is built as domain '.' container, for example
            // "Dom1.Cont1", and then mapped back to its configuration name.
            String compName = id.getDomainName() + '.' + id.getContainerName();
            String configID = amc.runtimeIDToConfigName(compName);
            
            getPluginContext().getWorkspace().goToInstance(configID, id.getCanonicalName(), false);
        }
        else
        {
            getPluginContext().getMgmtConsole().notifyMessage(
                4, 
                "There are no active instances of configuration " + getPluginName(),
                true);
        }        
    }

    public void goToTemplate()
    {
        // This assumes the model is a ConfigBeanModel holding an IConfigBean.
        IConfigPrototype template  = ((IConfigBean)((ConfigBeanModel) getModel()).getData()).getPrototype(); 

        if (template != null)
        {
            String templatePath = template.getName();
            
            // the GUI appends suffixes such as "_Default" to a prototype name,
            // so strip the last path segment to get to the template folder.
            if (templatePath.endsWith("_Default") ||
                templatePath.endsWith("_MFDomainDescriptor") ||
                templatePath.endsWith("_MQPolicyDescriptor")
                )
            {
                // The last path segment is dropped, for example "/Tmpl/Tmpl_Default" becomes
                // "/Tmpl". Names with other endings are opened as they are.
                int index = templatePath.lastIndexOf('/');
                templatePath = templatePath.substring(0, index);
            }

            getPluginContext().getWorkspace().goToConfiguration(templatePath, true);
        }
        else
        {
            getPluginContext().getMgmtConsole().notifyMessage(4, "Template name isn't valid", true);
        }
    }

    public void onRenamed(String path)
    {
    	super.onRenamed(path);

        // clear the model
        m_model = null;
    }	
    
    /**
     * @param configServer - config server
     * @param newPath - full path of renamed element
     * @throws Exception if the new path equals the old path or the rename fails
     */ 
    public void renamePlugin(IConfigServer configServer, String newPath) throws Exception
    {
        // make sure we have different names
        if (_getPluginPath().trim().equals(newPath.trim()))
        {
            throw new Exception("Can't rename - new path is same as old path");
        }            

        //
        // the rename operation will associate the model with the new path at the server side.
        configServer.rename(_getPluginPath(), newPath);
    }

    /**
     * @param configServer - config server
     * @throws Exception if the removal fails
     */ 
    public void deletePlugin(IConfigServer configServer) throws Exception
    {
        //
        // Delete the configuration bean from the server
        configServer.removeConfigElement(_getPluginPath());
    }

    /**
     * @param configServer - config server
     * @param newPath - full path of the copied element
     * @param asPrototype - Boolean.TRUE to convert between template and instance
     * @throws Exception if no configuration data is available or the copy fails
     */ 
    public void copyPlugin(IConfigServer configServer, String newPath, Object asPrototype) throws Exception
    {
        // Make local copy of configuration Bean
        IConfigBean configBean = (IConfigBean)configServer.loadConfigElement(_getPluginPath());
        // A null load ends the copy with an exception before anything is stored.
        if (configBean == null)
        {
            throw new Exception("Failed to copy plugin - no configuration data available");
        }
        
        IConfigBean newBean = null;

        // Only Boolean.TRUE turns on conversion; null or any other value means a plain copy.
        boolean bAsPrototype = ((asPrototype != null) && asPrototype.equals(Boolean.TRUE));

        Helper.logDebugMessage("copying Element '" + newPath +"'");
        // In conversion mode, a prototype produces an instance and a non-prototype produces a new
        // prototype.
        if (bAsPrototype)
        {
            if (configBean instanceof IConfigPrototype)
            {
                newBean = (IConfigBean)((IConfigPrototype) configBean).newInstance(newPath);
            }
            else
            {
                newBean = (IConfigBean)configBean.createPrototype(newPath);
            }
        }
        else
        {
            // A template instance is copied through clonePrototypeInstance so that it stays an
            // instance; any other bean is cloned as a map and then renamed to newPath.
            if (configBean.isPrototypeInstance())
            {
                newBean = (IConfigBean)configBean.clonePrototypeInstance(newPath);
            }
            else
            {
                newBean = (IConfigBean)((IAttributeMap)configBean).clone();
                newBean.setName(newPath);
            }
        }

        if (newBean != null)
        {
            // promote the meta attributes as necessary
            newBean.setMetaAttributes((HashMap)convertMetaAttributes(configBean.getMetaAttributes(), bAsPrototype));
                    
            //
            // Store the new configuration bean on the server
            configServer.storeConfigElement(newBean);
        }
    }

    /**
     * This changes the map it is given and returns that same map. In prototype mode, no template
     * type becomes "prototype", "prototype" becomes "instance", and "instance" is left unchanged.
     * When asPrototype is false, the map is returned untouched.
     */
    protected Map convertMetaAttributes(Map metaAttributes, boolean asPrototype)
    {
        if (asPrototype)
        {
            String value = (String)metaAttributes.get("TEMPLATE_TYPE");
            if (value == null)
            {
                metaAttributes.put("TEMPLATE_TYPE", "prototype");
            }
            else if (value.equals("prototype"))
            {
                metaAttributes.put("TEMPLATE_TYPE", "instance");
            }                    
        }
        
        return metaAttributes;
    }

    /**
     * Drag and drop is off by default. drop only logs, so subclasses that support it must override
     * all three methods.
     */
    public boolean isDragSupported(int dragOptions)
    {
        return false;
    }
         
    public boolean isDropSupported(int dragOptions)
    {
        return false;
    }

    public void drop(IConfigPlugin source, int dragOptions)
    {
        Helper.logDebugMessage("Drop '" + source +"' into '" + this + "' (" + dragOptions + ") - not handled");
    }

    /**
     * CloneMapper maps beans under an old path prefix, optionally limited to one config type, to a
     * new parent path. isAttributesOnParent asks that the clone's meta attributes also be set on
     * that parent.
     */
    public class CloneMapper
    {
        private String m_oldPath;
        private String m_newPath;
        private String m_type;
        private boolean m_attr;        
        
        public CloneMapper(String oldPath, String newPath)
        {
            this(oldPath, newPath, null, false);
        }
    
        public CloneMapper(String oldPath, String newPath, String type, boolean attr)
        {
            m_oldPath = oldPath;
            m_newPath = newPath;
            m_type = type;
            m_attr = attr;
            
            Helper.logDebugMessage("CloneMapper: " + m_oldPath + " > " + m_newPath);
        }
    
        public String getOldPath()
        {
            return m_oldPath;
        }

        public String getNewPath()
        {
            return m_newPath;
        }

        public String getType()
        {
            return m_type;
        }

        public boolean isAttributesOnParent()
        {
            return m_attr;
        }

        public String toString()
        {
            return new StringBuffer(this.getClass().getName())
            .append(" {old=")
            .append(m_oldPath)
            .append(", new=")
            .append(m_newPath)
            .append(", type=")
            .append(m_type)
            .append("}")
            .toString();
        }
    }
    
    /**
     * Clone configuration Bag
     * 
     * @param convert
     * @param mappers
     * @param oldBag
     * @param newBag
     */    
    protected void cloneBean(boolean convert, CloneMapper[] mappers, IAttributeMap oldBag, IAttributeMap newBag)
    {
        // Each public clone call starts with an empty cache, so sharing of referenced clones
        // applies within one call only.
        cloneBean(new HashMap(), convert, mappers, oldBag, newBag);
    }

    /**
     * Clone configuration list
     * 
     * @param convert
     * @param mappers
     * @param oldList
     * @param newList
     */    
    protected void cloneBean(boolean convert, CloneMapper[] mappers, IAttributeList oldList, IAttributeList newList)
    {
        cloneBean(new HashMap(), convert, mappers, oldList, newList);
    }

    /**
     * beanMap is keyed by the old bean's full name and is shared across the whole recursion. A
     * bean that is referenced from several places is therefore cloned only once, and every
     * reference is pointed at that one clone.
     */
    private void cloneBean(HashMap beanMap, boolean convert, CloneMapper[] mappers, IAttributeMap oldBag, IAttributeMap newBag)
    {
        // loop through the list of entries
		Iterator it = oldBag.keySet().iterator();

		while(it.hasNext())
        {
            boolean bFound = false;
            String key = (String)it.next();
		    Object oldItem = getAttribute(oldBag, key);
		    Object newItem = getAttribute(newBag, key);

            // An entry that is absent or unreadable on either side is skipped. The two trees are
            // walked in parallel by key, so newBag must mirror oldBag's shape.
            if ((oldItem == null) ||
                (newItem == null))
            {
                continue;
            }
		    
            // check if an entry is of the config bean type 
		    // if so, clone and replace reference
			if (oldItem instanceof IConfigBean)
			{
    			try
    			{
        			// get the config bean name
        			String fullName = ((IConfigBean)oldItem).getName();

        	        // check if we had this bean before
        	        // if not create it and then update the reference in the bag.
                    IConfigBean existingBean = (IConfigBean)beanMap.get(fullName);
                    if (existingBean == null)
            		{
        			    // clone the bean (create flatten prototype or instance depending on user selection)
        			    IConfigBean clonedItem = createCloneElement(convert, mappers, (IConfigBean)oldItem);

                        // check if the clonedItem is different from the origin
        			    // if so, update the reference in the bag
        			    if (clonedItem != newItem)
        			    {
        			        // replace the reference
        			        newItem = clonedItem;
                            newBag.setAttribute(key,clonedItem);
        			    
                            Helper.logDebugMessage(
                                new StringBuffer("clone attribute map entry '")
                                .append(key)
                                .append("' bean = '")
                                .append(fullName)
                                .append("' type=")
                                .append(oldItem instanceof IConfigPrototype ? "template" : "instance")
                                .append(" convert=")
                                .append(convert).toString());
        			    }
        			    else
        			    {
        			        // The clone is the same object, so no mapper applied. Marking the
        			        // entry as found stops the recursion into the bean's own contents
        			        // below.
        			        bFound = true;
        			    }
        			    beanMap.put(fullName, newItem);
            		}
            		else
            		{
                        // This bean was already handled through another reference. Its contents
                        // are not walked again, and only this reference is redirected to the
                        // existing clone.
                        bFound = true;
            		    
            		    // update the bag if needed
            		    if (existingBean != newItem)
                	    {
            	            newBag.setAttribute(key,existingBean);
                	    }
            		}
    			}
    			catch(Exception e)
    			{
    				// A failure on one referenced bean is only logged; the walk carries on with
    				// the remaining entries.
    				Helper.logWarningMessage("Failed to create clone for sub bean - " + e.getMessage());
    			}
			}

			// process the Map or List of a current element (in case it is an Map or List)
            if (!bFound)
            {
                if (oldItem instanceof IAttributeMap)
                {
                    cloneBean(beanMap, convert, mappers, (IAttributeMap)oldItem, (IAttributeMap)newItem);
                }
                else if (oldItem instanceof IAttributeList)
                {
                    cloneBean(beanMap, convert, mappers, (IAttributeList)oldItem, (IAttributeList)newItem);
                }
            }
        }
    }


    private void cloneBean(HashMap beanMap, boolean convert, CloneMapper[] mappers, IAttributeList oldList, IAttributeList newList)
    {
        // loop through the list of entries
		for (int i = 0; i < oldList.size(); i++)
        {
            boolean bFound = false;
            // List entries are addressed by boxed index, because getAttribute casts the key to
            // Integer for lists.
            Integer iKey = new Integer(i);
		    Object oldItem = getAttribute(oldList, iKey);
		    Object newItem = getAttribute(newList, iKey);

            if ((oldItem == null) ||
                (newItem == null))
            {
                continue;
            }

            // check if an entry is of the config bean type 
		    // if so, clone and replace reference
			if (oldItem instanceof IConfigBean)
			{
	            try
				{
	    			// get the config bean name
    	    		String fullName = ((IConfigBean)oldItem).getName();

        	        // check if we had this bean before
        	        // if not create it and then update the reference in the bag.
                    IConfigBean existingBean = (IConfigBean)beanMap.get(fullName);
                    if (existingBean == null)
            		{
    			    	// clone the bean (create flatten prototype or instance depending on user selection)
        				IConfigBean clonedItem = createCloneElement(convert, mappers, (IConfigBean)oldItem);
    				
        				// check if the clonedItem is different from the origin
        				// if so, update the reference in the collection
        				if (clonedItem != newItem)
        				{
            				// replace the reference
            				newItem = clonedItem;            			
                            newList.set(i, clonedItem);
            				
                            Helper.logDebugMessage(
                                new StringBuffer("clone attribute list item '")
                                .append(iKey)
                                .append("' bean = '")
                                .append(fullName)
                                .append("' type=")
                                .append(oldItem instanceof IConfigPrototype ? "template" : "instance")
                                .append(" convert=")
                                .append(convert).toString());
        			    }
        			    else
        			    {
        			        bFound = true;
        			    }
        			    // The cache entry is keyed by the old name, so later references to the
        			    // same bean reuse this result.
        			    beanMap.put(fullName, clonedItem);
            		}
            		else
            		{
                        bFound = true;
            		    
            		    // update the bag if needed
            		    if (existingBean != newItem)
                	    {
            	            newList.set(i, existingBean);
                	    }
            		}
				}
				catch(Exception e)
				{
					Helper.logWarningMessage("Failed to create clone for sub bean - " + e.getMessage());
				}
			}

			// process the Map or List of a current element (in case it is an Map or List)
            if (!bFound)
            {
                if (oldItem instanceof IAttributeMap)
                {
                    cloneBean(beanMap, convert, mappers, (IAttributeMap)oldItem, (IAttributeMap)newItem);
                }
                else if (oldItem instanceof IAttributeList)
                {
                    cloneBean(beanMap, convert, mappers, (IAttributeList)oldItem, (IAttributeList)newItem);
                }
            }
        }
    }

    /**
     * This returns null for a null container, for an object that is neither a list nor a map, and
     * when the lookup throws ConfigServiceRuntimeException. Callers treat null as "skip this
     * entry".
     */
    private Object getAttribute( Object obj, Object key)
    {
        Object attribute = null;
        
        try
        {
            if (obj instanceof IAttributeList)
            {
                IAttributeList list = (IAttributeList)obj;
                // For lists, the key must be an Integer; any other key type fails the cast.
                attribute = list.getAttribute((Integer)key);
            }
            else if (obj instanceof IAttributeMap)
            {
                IAttributeMap map = (IAttributeMap)obj;
                attribute = map.getAttribute(key.toString());
            }
            else if (obj == null)
            {
               Helper.logDebugMessage("getAttribute("+key+") with null attribute!!!");
            }
        }
        catch (ConfigServiceRuntimeException csre)
        {
       	  return null;
        }
    	
    	return attribute;           
    }
        
    //
    // clone the element while name will be generated using the cloneStruct
    // a new name is generated since bean can be at a different path and
    // the reference to the bean needs to be updated when cloning the BAG/LIST that contains the reference
    protected IConfigBean createCloneElement(boolean convert, CloneMapper[] mappers, IConfigBean oldBean) throws Exception
    {
        // Start from the original bean so that, when no mapper matches, the same reference comes
        // back; the cloneBean callers test identity (clonedItem != newItem) to tell "cloned" from
        // "left alone".
        IConfigBean newBean = oldBean;
                
        // Given a list of clone structures, find which one should be used
        CloneMapper mapper = findCloneMapper(mappers, oldBean);

        // Generate new name
        String newName = generateNameFromOldName(mapper, oldBean);

        // newName is non-null only when a mapper was found, so the mapper.isAttributesOnParent()
        // call below never sees a null mapper.
        if (newName != null)
        {
            if (convert)
            {
                if (oldBean instanceof IConfigPrototype)
                {
                    newBean = ConfigHelper.createInstanceBean((IConfigPrototype)oldBean, newName);
                }
                else
                {
                    newBean = ConfigHelper.createPrototypeBean(oldBean, newName);                
                }
            }
            else
            {
                // Without conversion, the bean is copied under the new name and keeps its
                // prototype or instance kind.
                newBean = ConfigHelper.copyBean(oldBean, newName);
            }
    
            // see if we need to promote the attributes from the bean to the parent
            if (mapper.isAttributesOnParent())
            {
                HashMap beanAttributes = newBean.getMetaAttributes();
                // newName always contains '/', because generateNameFromOldName builds it as
                // newPath + '/' + leaf. For example, "/new/Leaf" gives the parent "/new", which
                // receives the clone's meta attributes.
                String parentName = newName.substring(0, newName.lastIndexOf('/'));
                newBean.getConfigServer().setMetaAttributes(parentName, beanAttributes);
            }
        }
        return newBean;
    }

    private CloneMapper findCloneMapper(CloneMapper[] mappers, IConfigBean oldBean)
    {
        CloneMapper mapper = null;
        String oldName = oldBean.getName();
        
        // The first matching mapper wins, so the order of the array matters. The test is a plain
        // prefix match, so an old path of "/a" also matches a bean named "/ab/x".
        for (int i=0; i < mappers.length; i++)
        {
            if (oldName.startsWith(mappers[i].getOldPath()))
            {
                // type-less mapper
                if ((mappers[i].getType() == null))
                {
                    mapper = mappers[i];
                    break;
                }
                // check the type
                else if (oldBean.getConfigType().getName().equals(mappers[i].getType()))
                {
                    mapper = mappers[i];                
                    break;
                }
            }
        }
        
        return mapper;
    }

    private String generateNameFromOldName(CloneMapper mapper, IConfigBean oldBean)
    {
        // This stays null when there is no mapper, which tells createCloneElement to leave the
        // bean unchanged.
        String newName = null;
        String oldName = oldBean.getName();
        
        if (mapper != null)
        {
            // Only the leaf name is kept. For example, "/old/dir/Leaf" with a new path of "/new"
            // gives "/new/Leaf". If the name has no '/', index is -1 and the whole name is used as
            // the leaf.
            int index = oldName.lastIndexOf('/');
            
            newName = mapper.getNewPath() + '/' + oldName.substring(index+1);
        }

        return newName;
    }
    
    /**
     * The name list is reused in place: each name is replaced by its loaded bean, or by null when
     * loading fails. The returned array therefore has the same length and order as the names
     * found.
     */
    protected IConfigBean[] getReferencedBeans(IConfigServer configServer, IAttributeMap bean)
    {
        // build the set of referenced beans
        List paths = getReferencedBeanList(new ArrayList(), bean);

        // load all referenced beans
        for (int i=0; i < paths.size(); i++)
        {
            String name = (String)paths.get(i);
            Object configBean = null;
            try
            {
                configBean = configServer.loadConfigElement(name);
                paths.set(i, configBean);
            }
            catch(ConfigServiceException cse)
            {
                // for now leave an empty entry for beans that failed to load
                Helper.logDebugMessage("Failed to getReferencedBeans: " + cse.getMessage());
                paths.set(i, null);
            }
        }

        // convert List to array [] of ConfigBeans
        IConfigBean[] configBeans = new IConfigBean[paths.size()];
        paths.toArray(configBeans);
                
        return configBeans;
    }

    /**
     * search for all beans referenced within the bean (list or map)
     * @param listToBuild
     * @param bean
     * @return
     */    
    protected List getReferencedBeanList(List listToBuild, IAttributeMap bean)
    {
        // visit all the nodes in the bean        
        Set keys = bean.keySet();
        
        for (Iterator i = keys.iterator(); i.hasNext(); )
        {
            String key = (String)i.next();
            Object attribute = bean.get(key);
            // if the object is a reference to a bean add it to the list of beans
            if (attribute instanceof IConfigBean)
            {
                String beanRef = ((IConfigBean)attribute).getName();
                // Duplicate references are collected once. The contains check on a List is a
                // linear scan.
                if (!listToBuild.contains(beanRef))
                {
                    listToBuild.add(beanRef);
                }
            }
            
            // recurse down to check map and list
            if (attribute instanceof IAttributeMap)
            {
                getReferencedBeanList(listToBuild, (IAttributeMap)attribute );                    
            }
            else if (attribute instanceof IAttributeList)
            {
                getReferencedBeanList(listToBuild, (IAttributeList)attribute );                    
            }
            
        }
        
        return listToBuild;
    }
    
    /**
     * search for all beans referenced within the bean (list or map)
     * @param listToBuild
     * @param list
     * @return
     */    
    protected List getReferencedBeanList(List listToBuild, IAttributeList list)
    {
        // visit all the nodes in the bean        
        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            Object attribute = i.next();
            // if the object is a reference to a bean add it to the list of beans
            if (attribute instanceof IConfigBean)
            {
                String beanRef = ((IConfigBean)attribute).getName();
                if (!listToBuild.contains(beanRef))
                {
                    listToBuild.add(beanRef);
                }
            }
            
            // recurse down to check map and list
            if (attribute instanceof IAttributeMap)
            {
                getReferencedBeanList(listToBuild, (IAttributeMap)attribute );                    
            }
            else if (attribute instanceof IAttributeList)
            {
                getReferencedBeanList(listToBuild, (IAttributeList)attribute );                    
            }
        }

        return listToBuild;
    }
    
    //
    // Protected Instance Data - our underlying config objects
    //
    protected ConfigBeanModel m_model; 
}
