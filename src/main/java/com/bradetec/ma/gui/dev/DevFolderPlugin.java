package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.FolderPluginExpandAction;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.table.ObjectColumn;
import com.bradetec.ma.gui.table.PluginAttributesTableCellRenderer;
import com.bradetec.ma.gui.table.PluginContentPane;
import com.bradetec.ma.gui.table.PluginCreatedTableCellRenderer;
import com.bradetec.ma.gui.table.PluginModifiedTableCellRenderer;
import com.bradetec.ma.gui.table.PluginNameTableCellRenderer;
import com.bradetec.ma.gui.table.PluginSizeTableCellRenderer;
import com.bradetec.ma.gui.table.PluginTypeTableCellRenderer;
import com.bradetec.ma.gui.table.PluginVersionTableCellRenderer;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Folder plugin that contains other files, folders
 * 
 */
public class DevFolderPlugin extends AbstractDevPlugin
    implements IFolderPlugin 
{

    public static final String DISPLAY_TYPE = "Folder";

	/**
	 * These attributes mark every developer folder as able to hold children.
	 */
	private static final Object[][] ATTRIBUTES = new Object[][] 
	{
		{"DISPLAY_TYPE", DISPLAY_TYPE}, 
		{"CHILD_BEARING", Boolean.TRUE}};
    
    protected DevModel m_model = null;

    /**
     * ctor
     *
     * @param context
     * @param name
     * @param attributes
     */
    public DevFolderPlugin(IPluginContext context, String name, Map attributes) 
    {
        super(context, name, attributes);

        // set "global" attributes specific to developer folder
        getAttributes().put(ATTRIBUTES);
        
        // set any additional attributes specific to plugin
        String type = null;
        // A null attribute map is allowed, as the root folder passes one; only then is TYPE left
        // unset.
        if (attributes != null) 
        {
            type = (String)attributes.get("TYPE");
        } // if

        if (type != null) 
        {
            getAttributes().set("TYPE", type);
        } // if    
    }
    
    /** 
     * @see com.bradetec.ma.plugin.IPlugin#createPluginContentPane()
     */
    public IContentPane createPluginContentPane() 
    {
        return new FileFolderContentPane();
    }
    
    /** 
     * @see com.bradetec.ma.plugin.IPlugin#getDefaultAction()
     */
    public BasicAction getDefaultAction()
    {
        return new FolderPluginExpandAction(this);
    }    
    
	/**
	 * @return the properties dialog
	 */
	public JPropSheetDialog getPropSheetDialog() 
	{
		return new JDevPropertiesDialog(MgmtConsole.getMgmtConsole());	
	}
    
    /** 
     * @see com.bradetec.ma.plugin.IFolderPlugin#expand()
     */
    public boolean expand() 
    {
        JProgressBar progress = 
            MgmtConsole.getMgmtConsole().getStatusBar().getProgressBar();
    
        try 
        {
            IConfigServer server = getPluginContext().getConfigContext().getConfigServer();
            Set list = server.list(getPluginPath());
            // A null listing leaves the iterator null, yet list.size() below is still called on it
            // and would throw, landing in the catch.
            Iterator iter = (list != null ? list.iterator() : null);

            // for progress indicator
            int total = list.size();
            int current = 0;    

            // get progressBar from status bar and set increments
            if (progress != null) 
            {
                progress.setMinimum(0);
                progress.setMaximum(total);
                progress.setVisible(true);
            } // if      

            // Each listed entry is expected to be a HashMap describing one child folder or
            // element.
            while ((iter != null) && (iter.hasNext())) 
            {
                // get configuration map for next element
                HashMap map = (HashMap)iter.next();

                // update progressbar current total
                MgmtConsole.getMgmtConsole().notifyMessage(
                    0,
                    "Loading file element " + ++current + " of " + total, null, false);        
                if (progress != null) 
                {
                    progress.setValue(current);
                } // if

                // create the child and add back to folder
                IPlugin child = createChildPlugin(null, map);
                // A child that could not be built comes back null and is still passed to
                // addChildPlugin.
                addChildPlugin(child, map);  
            } // while
        } // try
        catch (Exception ex) 
        {
            MgmtConsole.getMgmtConsole().notifyMessage(
                4, "FileFolderPlugin::expand failed", ex, true);
        } // catch
        finally 
        {
            // The progress bar is hidden and released even when listing fails, so the status bar
            // is not left holding it.
            if (progress != null) 
            {
                progress.setVisible(false);
                MgmtConsole.getMgmtConsole().getStatusBar().releaseProgressBar();
            } // if
        } // finally

        // Always reports success; failures are only shown as a console message.
        return true;
    }

    /**
     * createChildPlugin
     * 
     * @param context
     * @param config
     * @return IPlugin
     */
    protected IPlugin createChildPlugin(String context, Map config) 
    {
        IPlugin child = null;

        try 
        {
            // An entry with _FOLDER_NAME is a subfolder; the name is the last path segment, so
            // "/a/b" gives "b".
            if (config.containsKey("_FOLDER_NAME")) 
            {
                // is another folder
                String key = (String)config.get("_FOLDER_NAME");
                String folderName = key.substring(key.lastIndexOf('/') + 1);
                
                // remove for attribute purposes (not to be used as attribute)
                config.remove("_FOLDER_NAME");

                // create a subfolder
                child = new DevFolderPlugin(getPluginContext(), folderName, config);
            } 
            else 
            { 
                // can't tell at the moment - find out
                IElementIdentity ei = (IElementIdentity)
                    config.get("_ELEMENT_IDENTITY");

                if (ei != null) 
                {
                    // The element's display name is its last name component.
                    String[] eNameComps = ei.getNameComponents();
					int leaf = eNameComps.length - 1;
                    String eName = eNameComps[leaf];

                    // remove any attributes not for plugin
                    config.remove("_ELEMENT_IDENTITY");

                    // create the plugin
                    child = new DevElementPlugin(getPluginContext(), eName, config);
                } 
                else 
                {
                    // An entry that is neither folder nor element yields no child.
                    Helper.logDebugMessage("createChildPlugin: ELEMENT_IDENTITY is non-existant.");
                } // if
            } // if
        } // try
        catch (Exception ex) 
        {
            MgmtConsole.getMgmtConsole().notifyMessage(
                4, 
                "FileFolderPlugin::createChildPlugin failed", ex, false);
        } // catch

        return child;
    }

	/**
	 * @return Object
	 */
	public Object getModel() 
	{
		if (m_model == null) 
		{
			m_model = new DevModel(this);
		} // if

		return m_model;
	}
	
	/** 
	 * Deletes a folder plugin and all its children (folders and files).
	 * @see com.bradetec.ma.plugin.IConfigPlugin#deletePlugin(IConfigServer)
	 */
	public void deletePlugin(IConfigServer server) throws Exception 
	{
		// Children are inserted at the front of the list, so the deepest items come first and each
		// folder is removed only after its contents.
		List deleteList = buildDeleteList(
			server, getPluginPath(), new ArrayList());

		Iterator iter = deleteList.iterator();

		while (iter.hasNext()) 
		{
			String key = (String)iter.next();

			// Folder keys are recognised by the trailing slash that buildDeleteList adds.
			if (key.endsWith("/"))
			{
				server.deleteFolder(key);
			}
			else
			{
				server.removeConfigElement(key);
			}
		} // while
	}

	/**
	 * buildDeleteList
	 * 
	 * @param server
	 * @param folderPath
	 * @param deleteList
	 * @return List
	 * @throws Exception
	 */
	private List buildDeleteList(
		IConfigServer server, String folderPath, List deleteList)
		throws Exception
	{
		Set children = server.list(folderPath);
		Iterator iter = children.iterator();

		// could be updating path so watch for that
		String folderKey = folderPath;

		// The trailing slash both marks the key as a folder and keeps folder and file keys
		// distinct in the list.
		if (!folderKey.endsWith("/")) 
		{
			folderKey = new StringBuffer().append(folderKey).append("/").toString();
		} // if

		// the folder itself is deleted too
		deleteList.add(0, folderKey);

		while (iter.hasNext()) 
		{
			// do check on what we have (can't have MF things)
			Map childConfig = (Map)iter.next();
			String configType =
				(String)childConfig.get("TYPE");
			IElementIdentity configIdentity =
				(IElementIdentity)childConfig.get("_ELEMENT_IDENTITY");

			String childPath = null;

			// file will have _ELEMENT_IDENTITY, folders will not
			if (configIdentity != null) 
			{
				childPath = configIdentity.getName();
			} 
			else 
			{
				childPath = (String) childConfig.get("_FOLDER_NAME");
			} // if

			// only folders and file elements may be deleted
			if (configType == null || 
				configType.equals("MF_FILE")) 
			{
				if (configIdentity == null) 
				{
					// A folder entry with no name cannot be recursed into, so it aborts the
					// delete.
					if (childPath == null) 
					{
						throw new Exception(
							"Unknown entity found in File System under '" + folderPath + "'");
					} // if

					// delete the deeper subfolder
					buildDeleteList(server, childPath, deleteList);
				} 
				else 
				{
					// add the file
					deleteList.add(0, configIdentity.getName());
				} // if					
			} 
			else 
			{
				// cannot delete it
				throw new Exception("Folder contain configuration '"
					+ childPath + "'");
			}   // if                 
		} // while

		return deleteList;
	}	
    
    class FileFolderContentPane extends PluginContentPane 
    {
        public FileFolderContentPane() 
        {
            super(DevFolderPlugin.this);
        }

        public TableColumn[] getColumns() 
        {
            // Column indexes 0 to 6 fix the column order; the last three start hidden.
            return new TableColumn[] 
            {
                // mandatory columns
                new ObjectColumn(0, "Name", 30, 
                    new PluginNameTableCellRenderer()),
                new ObjectColumn(1, "Size", 20, 
                    new PluginSizeTableCellRenderer()),
                new ObjectColumn(2, "Type", 30, 
                    new PluginTypeTableCellRenderer()), 
                //options
                new ObjectColumn(3, "Date Modified", 25, 
                    new PluginModifiedTableCellRenderer()),
                new ObjectColumn(4, "Date Created", 25,
                    new PluginCreatedTableCellRenderer()).setDefaultVisible(false),
                new ObjectColumn(5, "Attributes", 10,
                    new PluginAttributesTableCellRenderer()).setDefaultVisible(false),
                new ObjectColumn(6, "Version", 15, 
                    new PluginVersionTableCellRenderer()).setDefaultVisible(false)
            };
        }
        
        /**
         * Returns the row model for the folder.
         * @param folder The folder.
         * @return the row model for the folder.
         */
        protected List getRowModel(IPlugin folder) 
        {
            // check filter
            IPluginFilter filter = folder.getFilter();
            AbstractGUIPlugin apf = (AbstractGUIPlugin)folder;
            ArrayList list = new ArrayList();

            for (int i = 0; i < apf.getChildCount(); i++) 
            {
                IPlugin child = (IPlugin)apf.getChildAt(i);

                // A folder with no filter shows no rows at all.
                if (child != null && 
                    filter != null && filter.isPluginVisible(JTable.class, child)) 
                {
                    list.add(child);
                } // if
            }        
            
            return list;
        }        
    }

}
