/*
 * Loads the config elements stored under the plugin's folder into a table of ConfigBeanModel rows.
 * setTableData lists the element paths in that folder and loads them from the config server in
 * batches of at most QUERY_SIZE paths, cut out by getStringArray. It filters each loaded element,
 * then replaces the table model's contents with the rows that are left. Filtering uses the
 * excluded type names and the two flags set through the setters, so those must be set before
 * setTableData runs. getKey and getQueryFolder can be overridden to change key lookup and the
 * folder that is listed.
 */
package com.bradetec.ma.gui.table;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.common.config.query.FromElementList;
import com.bradetec.mf.common.config.query.Query;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JProgressBar;

public abstract class ConfigQueryTableContentPane extends ConfigBeanTableContentPane
{
    /**
     * Upper bound on how many paths go into one load query; 1200 paths are loaded as batches of
     * 500, 500 and 200.
     */
    private final static int QUERY_SIZE = 500;
    private Set    m_excludeTypes = null;
    /**
     * Defaults to true, so elements that are not IConfigBean are dropped unless a caller turns
     * this off.
     */
    private boolean m_excludeConfigElement = true;
    /**
     * When true, a row is kept only if getKey finds its element inside the parent model's data.
     */
    private boolean m_enforceKey = false;

   /**
    * Constructor for ConfigQueryTableContentPane.
     * @param plugin The plugin
    */
    public ConfigQueryTableContentPane(IPlugin plugin)
    {
        this(plugin, new HashSet());
    }

    public ConfigQueryTableContentPane(IPlugin plugin, Set excludeTypes)
    {
        super(plugin);
        m_excludeTypes = excludeTypes;
    }

    public ConfigQueryTableContentPane(IPlugin plugin, String[] excludeTypes)
    {
        this(plugin, new HashSet(Arrays.asList(excludeTypes)));
    }
	public void setExcludeConfigElement(boolean exclude)
	{
		m_excludeConfigElement = exclude;
	}

	public boolean isExcludeConfigElement()
	{
		return m_excludeConfigElement;
	}

	public void setEnforceKey(boolean forceKey)
	{
		m_enforceKey = forceKey;
	}

	public boolean isEnforceKey()
	{
		return m_enforceKey;
	}


	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.table.AbstractTableContentPane#setTableData(com.bradetec.ma.plugin.IPlugin)
	 */
	public void setTableData(IPlugin plugin)
	{
        JProgressBar pb = MgmtConsole.getMgmtConsole().getStatusBar().getProgressBar();
        IConfigServer configServer = getPlugin().getPluginContext().getConfigContext().getConfigServer();
        // Parent row model: every new row gets its type, and getKey searches its data.
        ConfigBeanModel configBeanModel = getRowModel(plugin);
        
		// One Query object is reused for every batch; only its from-list changes between loads.
		Query configQuery = new Query();
		
		if (pb != null)
        {
            pb.setIndeterminate(true);
            pb.setVisible(true);
        }

        try
        {
            List<ConfigBeanModel> tableData = new ArrayList<ConfigBeanModel>();
            // Copied into an ArrayList so getStringArray can fetch paths by index.
            List<String> paths = new ArrayList<String>(configServer.listConfigElements(getQueryFolder()));
    		for (int i=0, n=paths.size(); i<n; )
    		{
    			// While i < n the piece is never empty, so the loop always advances and ends
    			// exactly when all n paths are used.
    			String[] piece = getStringArray(paths, i, QUERY_SIZE);
    			configQuery.setFrom(new FromElementList(piece));
    			
    			for (Iterator it = configServer.loadConfigElements(configQuery).iterator(); it.hasNext();)
    			{
    				IConfigElement element = (IConfigElement)it.next();
    				if (element instanceof IConfigBean)
    				{
    					// Beans are filtered by config type name; elements that are not beans are
    					// filtered only by the exclude flag.
    					if (m_excludeTypes.contains(((IConfigBean)element).getConfigType().getName()))
    						continue;
    				}
    				else if (isExcludeConfigElement())
    				{
    					continue;			
    				}

    				String key = null;
    				if (isEnforceKey())
    				{
    					key = getKey(configBeanModel, element);
    					if (key == null)
    						continue;
    				}

    				// key stays null when key enforcement is off.
    				ConfigBeanModel cbm = new ConfigBeanModel(element, configBeanModel.getType(), key);
    				if (canAddRowToModel(cbm))
    					tableData.add(cbm);
    			}

    			i += piece.length;
    		}
                
            ((IModelTableModel)m_table.getModel()).setContents(tableData);
        }
        catch (Exception e)
        {
            // Any failure in listing, loading or filtering ends up here, and the table contents
            // are not replaced, so the previous rows stay.
            MgmtConsole mc = MgmtConsole.getMgmtConsole();
            mc.notifyMessage(4, "Failed to load table row data", e, false);
        }
        finally
        {
            // Runs on success and failure alike, so the progress bar is always hidden and handed
            // back to the status bar.
            if (pb != null)
            {
                pb.setIndeterminate(false);
                pb.setVisible(false);
            }

            MgmtConsole mc = MgmtConsole.getMgmtConsole();
            mc.getStatusBar().releaseProgressBar();            
        }
	}


	/** Helper method to return the "piece" of the array starting at "offset"
	 * with a length that does not exceed "size".
	 *  
	 * @param array
	 * @param offset
	 * @param size
	 * @return array of Strings
	 */
	private String[] getStringArray(List array, int offset, int size)
	{
		int arraySize = array.size();
		// Length is the number of paths left after offset, capped at size and never below zero:
		// with 1200 paths, offset 1000 and size 500 it is 200, and an offset past the end gives an
		// empty array.
		String[] result = new String[Math.min(Math.max(arraySize - offset, 0), size)];
		
		int end = Math.min(offset + size, arraySize);
		int start = Math.min(offset, end);
		for (int i=start; i<end; i++)
		{
			result[i - start] = (String)array.get(i);			
		}
		
		return result;
	}
	/**
	 * Finds the key under which element is stored in the parent model. If the data is an
	 * IAttributeMap, the key is the attribute name whose value is that same object. If the data
	 * list is an IAttributeList, the key is the element's 1-based position as a string, so the
	 * first element gets "1". Returns null when cbm is null or nothing matches.
	 */
	protected String getKey(ConfigBeanModel cbm, IConfigElement element)
	{
		String key = null;
		if (cbm != null)
		{
			if (cbm.getData() instanceof IAttributeMap)
			{
				IAttributeMap map = cbm.getData();
				for (Iterator it = map.keySet().iterator(); it.hasNext();)
				{
					String k = (String)it.next();
					
					if ((IAttributeMap)map.getAttribute(k) == element)
					{
						key = k;
						break;
					}
						
				}
			}
			else if (cbm.getDataList() instanceof IAttributeList)
			{
				int index = 0;
				for (Iterator it = cbm.getDataList().iterator(); it.hasNext();)
				{
					index++;
			
					if (it.next() == element)
					{
						key = Integer.toString(index);
						break;
					}
				}				
			}
		}
		
		return key;
	}


	/**
	 * Lists elements under the plugin's own path; the cast requires the plugin to be an
	 * AbstractGUIPlugin.
	 */
	protected String getQueryFolder()
	{
		AbstractGUIPlugin aplugin = (AbstractGUIPlugin)getPlugin();
		return aplugin._getPluginPath();
	}
}
