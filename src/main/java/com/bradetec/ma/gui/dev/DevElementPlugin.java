package com.bradetec.ma.gui.dev;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Custom Plugin that handles Developer Folder Elements
 * 
 */

public class DevElementPlugin extends AbstractDevPlugin 
{
    
    public static final String PLUGIN_TYPE = "MF_FILE";
    public static final String CONFIG_VERSION = "100";
    
    public static final Object[][] ATTRIBUTES = new Object[][]
    {{"TYPE", PLUGIN_TYPE},
     {"DISPLAY_TYPE", "File"}, 
     {"CONFIG_VERSION", CONFIG_VERSION}};

    private DevModel m_model = null;
    
    /**
     * ctor
     *
     * @param context
     * @param name
     * @param attributes
     */
    public DevElementPlugin(IPluginContext context, String name, Map attributes) 
    {
        super(context, name, attributes);
        // The fixed type attributes go in after the superclass has merged the caller's map, and
        // the caller's map is merged again afterwards so caller values win over the defaults.
        getAttributes().put(ATTRIBUTES);
        getAttributes().put(attributes);

        // File elements are not shown as tree nodes.
        setDisplayable(false);
    }

    /** 
     * Cleans up resources.
     */
    public void dispose() 
    {
        // Dropping the model lets getModel build a fresh one if the plugin is used after disposal.
        m_model = null;
        super.dispose();
    }

    
    /** 
     * Elements have no children to expand.
     */ 
    public boolean expand() 
    {
        return false;
    }

    /**
     * Returns the properties dialog.
     *
     * @return JPropSheetDialog The properties dialog.
     */
    public JPropSheetDialog getPropSheetDialog() 
    {
        return new JDevPropertiesDialog(MgmtConsole.getMgmtConsole());
    }

    /** 
     * Adds size and modification date to the standard tooltip list.
     */
    public List getToolTipList() 
    {
        // get standard list
        List toolTipList = super.getToolTipList();
        
        // get custom list
        DevModel model = (DevModel)getModel();
        // Size and modification date come from the lazily created model and are appended after the
        // standard entries.
        List customList = new ArrayList();
        
        customList.add(formatToolTipText("Size",
            formatSize(model.getSize())));
        customList.add(formatToolTipText("Date Modified",
            model.getLastModifiedTime()));

        // merge both
        toolTipList.addAll(customList);
        
        return toolTipList;
    }

    /** 
     * Overrides AbstractGUIPlugin.getPluginMenuItems
     */
    protected JComponent[] getPluginMenuItems() 
    {
        return super.getPluginMenuItems();
    }

    /** 
     * Overrides AbstractGUIPlugin.getSystemMenuItems
     */
    protected JComponent[] getSystemMenuItems() 
    {
        return super.getSystemMenuItems();
    }

    /** 
     * @see AbstractDevPlugin#getModel()
     */
    public Object getModel() 
    {
        // The model is built on first request and reused until dispose.
        if (m_model == null) 
        {
            m_model = new DevModel(this);
        } // if

        return m_model;
    }

    /** 
     * @see AbstractDevPlugin#hasContent()
     */
    public boolean hasContent() 
    {
        boolean hasContent = false;
        try
        {
        	// need to load the plugin first before checking content
        	IConfigBeanFile file = getFileByPath(getPluginPath());

            if (file != null)
            {
                Object content = file.getContents();
                // Content counts as present whenever getContents returns non-null, even if it is
                // empty.
                if (content != null)
                {
					hasContent = true;                	
                }
            } // if
        }
        catch (ConfigServiceException cse)
        {
        	// do nothing
        } //catch

        return hasContent;
    }    
    
    /** 
     * @see com.bradetec.ma.plugin.IConfigPlugin#deletePlugin(IConfigServer)
     */
    public void deletePlugin(IConfigServer server) throws Exception 
    {
        server.removeConfigElement(getPluginPath());
    } 

}
