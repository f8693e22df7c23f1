/*
 * Helpers for console dialogs and configuration-server queries: picking a file through a chooser
 * dialog, listing users or groups from a domain's principal folders, and finding the default
 * authentication domain directory. Each query method turns a failure into an empty set or null
 * instead of throwing. The principal listings also report the failure through the console.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.DSFileChooser;
import com.bradetec.ma.gui.config.FileElementFilter;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.config.query.FromElementType;
import com.bradetec.mf.common.config.query.FromFolder;
import com.bradetec.mf.common.config.query.Query;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Utils 
{	
    public static final String USER_LOCATION_SUFFIX = "/_MFUsers/";
    public static final String EXTERNAL_USER_LOCATION_SUFFIX = "/external/_MFUsers/";
    
    public static final String GROUP_LOCATION_SUFFIX = "/_MFGroups/";
    public static final String EXTERNAL_GROUP_LOCATION_SUFFIX = "/external/_MFGroups/";

    public static String chooseFile(JPropSheetDialog parent, IPlugin plugin, String[] filterClasses)
    {        
        FileElementFilter efr = new FileElementFilter();
        // The first filter class becomes the initial selection, so filterClasses must hold at
        // least one entry.
        efr.setSelectedFilter(filterClasses[0]);        
        IPluginContext ctx = plugin.getPluginContext();
        IConfigServer cs = ctx.getConnectionInfo().getConfigServer();
        
        JPropSheetDialog dialog = new DSFileChooser(parent, "file.choose", ctx, cs, efr, filterClasses, false);
        try {
            // The dialog starts from an empty map, and its model is read only when the dialog was
            // closed with CLOSE_OK.
            dialog.editInstance(plugin, new HashMap(), false);
            dialog.setVisible(true);           
         
            if(dialog.getCloseCommand() != JMADialog.CLOSE_OK) return null;
            
            HashMap newProps = (HashMap)dialog.getModel();

            if (newProps == null || newProps.isEmpty())
                return null;

            return "sonicfs://" + newProps.keySet().iterator().next();
        }
        catch (Exception ex)
        {
            // Any failure while setting up, showing or reading the dialog is shown as a level 4
            // message, and null is returned.
            MgmtConsole.displayMessage(4,
                                       "Failed to choose file.",
                                       ex,
                                       true);
        }

        return null;
    }
    
    public static Set getDomainUsers(String domainName,IConfigServer cs)
    {
        return getDomainUsers(domainName,cs,false);   
    }
    
	public static Set getDomainUsers(String domainName,IConfigServer cs, boolean includeExternal)
	{
	    try {
    		if(domainName == null) return Collections.EMPTY_SET;
				    		
    		// For domain "Domain1" this queries "Domain1/_MFUsers/", and the external folder is
    		// "Domain1/external/_MFUsers/".
    		String folderLocation = domainName + USER_LOCATION_SUFFIX;
    		FromFolder from = new FromFolder(folderLocation);
    		Query query = new Query();
            query.setFrom(from);           
            
            Set set = cs.loadConfigElements(query);
            if(!includeExternal) return set;
    		
            // Add external users
            folderLocation = domainName + EXTERNAL_USER_LOCATION_SUFFIX;
            try
            {
                from = new FromFolder(folderLocation);
                query.setFrom(from);           
                // External users are added into the set returned by the first query, and the Query
                // object is reused with only its source changed. A failure here is dropped, so the
                // local users are still returned.
                set.addAll(cs.loadConfigElements(query));
            }
            catch (Exception e)
            {
                // Ignore failures loading the external folder.
            }
            
            return set;            
	    } catch (Exception e) {
            // A null domain and a failure both yield the shared immutable empty set, so callers
            // must not add to the result.
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Could not get a principal list", e, true);
            return Collections.EMPTY_SET;
		}
	}
	
    public static Set getDomainGroups(String domainName,IConfigServer cs)
    {
        return getDomainGroups(domainName,cs,false);   
    }
    
	public static Set getDomainGroups(String domainName,IConfigServer cs, boolean includeExternal)
	{
	    try {
    		if(domainName == null) return Collections.EMPTY_SET;
		    		
    		String folderLocation = domainName + GROUP_LOCATION_SUFFIX;
    		FromFolder from = new FromFolder(folderLocation);
    		Query query = new Query();
            query.setFrom(from);           
            Set set = cs.loadConfigElements(query);
            
            if(!includeExternal) return set;       
            
            // Add external groups
            
            folderLocation = domainName + EXTERNAL_GROUP_LOCATION_SUFFIX;
            // Unlike in the user listing, building the external source sits outside the inner try,
            // so a failure there reaches the outer catch and drops the local groups as well.
            from = new FromFolder(folderLocation);
            query.setFrom(from);                 
            
            try
            {
                set.addAll(cs.loadConfigElements(query));
            }
            catch (Exception e)
            {
                // Ignore failures loading the external folder.
            }
            
            return set;		
	    } catch (Exception e) {
	        MgmtConsole.getMgmtConsole().notifyMessage(4, "Could not get a principal list", e, true);
            return Collections.EMPTY_SET;
		}
	}
	
	public static String getDefaultAuthenticationDomainDir(IConfigServer cs)
	{
		try{
			// Returns the first element of type MF_AUTHENTICATION_DOMAIN, in the set's iteration
			// order, that is not a prototype; prototypes are skipped.
			Set configBeans = cs.loadConfigElements(new Query().setFrom(new FromElementType("MF_AUTHENTICATION_DOMAIN")));
	        Iterator it = configBeans.iterator();
	        while(it.hasNext())
	        {
	             IConfigBean cb = (IConfigBean)it.next();
	             String name = cb.getName();
	             if(name.endsWith("_Default") || name.endsWith("_MFDomainDescriptor") || name.endsWith("_MQPolicyDescriptor"))
	             {
	             	// Names ending in one of the descriptor suffixes are cut to their parent path,
	             	// so "/Domain1/Auth/_Default" becomes "/Domain1/Auth". Such a name without any
	             	// '/' makes substring throw, and the method returns null.
	             	name = name.substring(0, name.lastIndexOf('/'));
	             }
	             
	             if(!(cb instanceof IConfigPrototype))
	             {	     	             	
	             	 return name;
	             }
	        }		
		}catch(Exception e){}
		// Reached when there is no non-prototype element or when any step failed.
		return null;
	}
}
