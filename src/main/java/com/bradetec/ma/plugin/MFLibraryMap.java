package com.bradetec.ma.plugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

/*
 * This class keeps the collection that contains all the plugs ins.
 */

public final class MFLibraryMap
{
    /**
     * Config and runtime maps key a TYPE string to an ArrayList of factory infos of that type.
     */
    private HashMap m_configMap;
    private HashMap m_runtimeMap;
    private HashMap m_toolMap;
    private HashMap m_editorMap;
    private List    m_annotationList;

	//For the Configuration service plugins
    public MFLibraryMap()
    {
        m_configMap = new HashMap();

        //--- For the runtime service plugins
        m_runtimeMap = new HashMap();
        //--- For the tool service plugins
        m_toolMap = new HashMap();

        //--- For editor service plugins
        m_editorMap = new HashMap();
        
        m_annotationList = null;
    }

    public void addConfigRootFactoryInfo( ConfigFactoryInfo info )
    {
        // Infos whose root factory has the same TYPE share one list, kept in add order.
        String sTypeKey = info.getRootFactory().getAttributes().getType();

        //--- Find the ArrayList of factories for this TYPE
        ArrayList colFactoryInfos = (ArrayList)m_configMap.get( sTypeKey );
        if( colFactoryInfos == null )
        {
            colFactoryInfos = new ArrayList();
            m_configMap.put(sTypeKey, colFactoryInfos);
        }

        //--- Add this factory to the collection
        colFactoryInfos.add( info );
    }

    public HashMap getConfigRootFactoryMap()
    {
        // The live map is returned; changes through it affect this library.
        return this.m_configMap;
    }

    public IConfigPluginFactory getChildConfigPluginFactory(
        String strChildType,
        String strVersion,
        String strProductVersion )
    {
        IConfigPluginFactory childFactory = null;


        //
        //  Cycle through the collection of ArrayLists of ConfigFactoryInfos which is organized
        //  by TYPE. They're keyed by the TYPE
        //
        Iterator iter = m_configMap.values().iterator();

        // Returns the first match found; since a HashMap has no set order, which list is searched
        // first is not fixed when several types can supply the child.
        while( iter.hasNext() && (childFactory == null) )
        {
            //---Gets the collection of ConfigFactoryInfos for a particular
            //   TYPE
            ArrayList colFactoryInfos = (ArrayList)iter.next();

           //--- See if this ConfigFactoryInfo has the factory we're looking for.
           //       If it finds the factory, it exits loop
           int i=0;
           while( i < colFactoryInfos.size() && (childFactory == null) )
           {
               ConfigFactoryInfo info = (ConfigFactoryInfo)colFactoryInfos.get(i);

               //---Try and find a matching factory for the passed in
               //   criteria
               childFactory = info.getChildFactory( strChildType, strVersion, strProductVersion);
               // Stops at the first info that returns a non-null factory; null means no match
               // anywhere.
               i++;
           }
       }

       return( childFactory );
    }



    //
    // Added for the monitor services
    //
    public void addRuntimeRootFactoryInfo( RuntimeFactoryInfo info )
    {
        PluginAttributes attr = info.getRootFactory().getAttributes(); 
    	String strTYPE = attr.getType();

        //--- Find the ArrayList of factories for this TYPE
        ArrayList colFactoryInfos = (ArrayList)m_runtimeMap.get( attr.getType() );
        if( colFactoryInfos == null )
        {
            colFactoryInfos = new ArrayList();
            m_runtimeMap.put(strTYPE, colFactoryInfos);
        }

        //--- Add this factory to the collection
        colFactoryInfos.add( info );
    }

    public HashMap getRuntimeRootFactoryMap()
    {
        return this.m_runtimeMap;
    }

	public IRuntimePluginFactory getChildRuntimePluginFactory(
		String strChildType,
		String strVersion,
		String strProductVersion )
	{
		IRuntimePluginFactory childFactory = null;

		//
		//  Cycle through the collection of ArrayLists of RuntimeFactoryInfos which is organized
		//  by TYPE. They're keyed by the TYPE
		//
		Iterator iter = m_runtimeMap.values().iterator();

		// Same first-match search as the config lookup, over runtime infos.
		while( iter.hasNext() && (childFactory == null) )
		{
			//---Gets the collection of RuntimeFactoryInfos for a particular
			//   TYPE
			ArrayList colFactoryInfos = (ArrayList)iter.next();

              //--- See if this RuntimeFactoryInfo has the factory we're looking for.
              //       If it finds the factory, it exits loop
              int i=0;
              while( i < colFactoryInfos.size() && (childFactory == null) )
              {
                  RuntimeFactoryInfo info = (RuntimeFactoryInfo)colFactoryInfos.get(i);

                  //---Try and find a matching factory for the passed in
                  //   criteria
                  childFactory = info.getChildFactory( strChildType, strVersion, strProductVersion);
                  i++;
              }
          }

          return( childFactory );
    }

	/**
	 * Collects the types of all child runtime plugin factories whose attributes
	 * are marked as runtime root.
	 * 
	 * @return the distinct runtime root types
	 */
    public String[] getRootRuntimePluginTypes()
    {
    	// Walks every child factory of every runtime info and keeps each runtime-root TYPE once,
    	// in order found.
    	ArrayList cTypes = new ArrayList();
    	
    	Collection runtimeRootFactoryInfoCol = m_runtimeMap.values();
    	
		//
		//  Cycle through the collection of ArrayList's of RuntimeFactoryInfo
		//  which is organized
		//  by TYPE. They're keyed by the TYPE
		//
    	
    	RuntimeFactoryInfo rfi; 
    	Iterator iter;
    	Collection colFacts;
    	Iterator iter2;
    	IPluginFactory runtimePluginFactory;
    	PluginAttributes attr;
    	
    	iter = runtimeRootFactoryInfoCol.iterator();

		while( iter.hasNext() )
		{
            // For each ArrayList of RuntimeFactoryInfo, cycle through them
			ArrayList colFactoryInfos = (ArrayList)iter.next();
		
			for ( int i = 0; i < colFactoryInfos.size(); i += 1 )
			{
            	//---Gets the collection of RuntimeFactoryInfo for a particular TYPE
				rfi = (RuntimeFactoryInfo)colFactoryInfos.get(i);
				
				// Gets the map of child factories of the RuntimeFactoryInfo object
				colFacts = rfi.getChildFactoryMap().values();
				
				iter2 = colFacts.iterator();
				
				while( iter2.hasNext() )
				{
					runtimePluginFactory = (IPluginFactory) iter2.next();
					attr = runtimePluginFactory.getAttributes();
					
					// If we have a root factory
					if( attr.isRuntimeRoot() )
					{
						// Duplicates are skipped, so two factories of type "X" give one "X" entry.
						if( !cTypes.contains( attr.getType() ) )
						{
							cTypes.add( attr.getType() );
						}
					}
				}
			}
		}

		String[] types = (String[])cTypes.toArray( new String[cTypes.size()] );
        return( types );
    }     

    public HashMap getToolsMap()
    {
        return this.m_toolMap;
    }

    public void addToolInfo( ToolInfo info )
    {
        // Tools with the same key replace each other; the last added wins.
        m_toolMap.put( info.getKey() , info );
    }

    public JComponent[] getToolsMenuItems( )
    {
        ArrayList colMenuItems = new ArrayList();

        // Menu item order follows HashMap iteration, not the order tools were added.
        for( Iterator iter= m_toolMap.keySet().iterator(); iter.hasNext() ; )
        {
            ToolInfo toolInfo = (ToolInfo) m_toolMap.get( iter.next() );
            
            // Check if the tool is of the type ClasspathToolInfo and is visible in the menu.
            // If so, than add it to the menu
            if( !( toolInfo instanceof ClasspathToolInfo ) || 
                (toolInfo instanceof ClasspathToolInfo && 
                 ((ClasspathToolInfo)toolInfo).isVisibleInMenu()) )
                colMenuItems.add( toolInfo.getMenuItem() );
        }

        return (JComponent[]) colMenuItems.toArray( new JComponent[colMenuItems.size() ] );
    }
    
    /**
     * Adds as AnnotationProvider to this map
     * @param provider the AnnotationProvider to add
     */
    public void addAnnotationProvider( IAnnotationProvider provider )
    {
    	// Null providers are ignored; the list is created on the first real add.
    	if( provider == null ) return;
    	if( m_annotationList == null )
    		m_annotationList = new ArrayList();
    	
    	m_annotationList.add( provider );
    }
    
    /**
     * @param nodeType the node type
     * @param sProductVersion
     * @param sVersion
     * @return an annotation provider for a specified node
     */
    public IAnnotationProvider getAnnotationProvider(
    		String nodeType, String sVersion, String sProductVersion)
    {
    	if( m_annotationList == null )
    		return null;
    	
    	// The first added provider that supports the node wins, so add order sets priority.
    	for(Iterator it = m_annotationList.iterator(); it.hasNext();)
    	{
    		IAnnotationProvider curr = (IAnnotationProvider) it.next();
    		
    		if( curr.isAnnotationSupported( nodeType, sVersion, sProductVersion ))
    			return curr;
    	}
    	
    	// Null when no provider was ever added or none supports the node.
    	return null;
    }

    public HashMap getEditorsMap()
    {
        return this.m_editorMap;
    }

    public void addEditorInfo( EditorInfo info )
    {
        // Keyed by the normalized extension, so a later editor for the same extension replaces the
        // earlier one.
        m_editorMap.put( info.getKey() , info );
    }

    
}  // MFLibraryMap
