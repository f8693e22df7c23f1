/*
 * Lazily built singleton that maps file extensions to FileAssociation entries read from string
 * resources. On first use, init splits the comma-separated "file.assoc.type.list" resource into
 * names. For each name it reads the extension, description and icon keys into a map keyed by the
 * upper-cased extension. getAssociation looks up a file name's extension in that map and falls
 * back to a generic association with the MF_FILE type icon.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.Icon;

public class FileAssociationManager 
{

    private static FileAssociationManager m_fileAssoc = null;
    
    private Map m_mapAssociations = new HashMap();

    /*-------------------------------------------------------*/

    private FileAssociationManager()
    {
        m_fileAssoc = this;
        init();
    }

    /*-------------------------------------------------------*/

    public static synchronized FileAssociationManager getInstance()
    {
        if (m_fileAssoc == null)
        {
            if (m_fileAssoc == null) 
            {
                m_fileAssoc = new FileAssociationManager();
            }
        }

        return m_fileAssoc;
    }

    /*-------------------------------------------------------*/
    
    public static FileAssociation getAssociation(String strFilename)
    {
        String strExt = FileElementModel.getFileExtension(strFilename);

        // Map keys are upper case, so only an extension returned in upper case can match a stored
        // entry.
        FileAssociation assoc = (FileAssociation)getInstance().m_mapAssociations.get(strExt);

        if (assoc == null)
        {
            // The fallback is built anew on each call and is not stored; for the extension "log"
            // its description is "log File".
            assoc = new FileAssociation(
                strExt, 
                strExt+" File", 
                ResourceManager.getTypeIcon("MF_FILE"));
        }
        
        return assoc;
    }

    /*-------------------------------------------------------*/

    private void init()
    {
        String[] names = getResourceAssociationNames();
        
        for (int i=0; i<names.length; i++)
        {
            String strBase = "file.assoc." + names[i];
        
            String strExt = ResourceManager.getString(getClass(), strBase+".ext");
            String strDesc = ResourceManager.getString(getClass(), strBase+".description");
            String strIcon = ResourceManager.getString(getClass(), strBase+".icon");

            
            // Entries with no extension resource are skipped, and a later entry with the same
            // extension replaces an earlier one in the map.
            if (strExt != null)
            {
                Icon icon = null;

                if (strIcon != null && !strIcon.equals(""))
                    icon = ResourceManager.getIcon(getClass(), strIcon);
                else
                    icon = ResourceManager.getTypeIcon("MF_FILE");

                m_mapAssociations.put(
                    strExt.toUpperCase(), 
                    new FileAssociation(strExt.toUpperCase(), strDesc, icon));
            }        
            
        }
    }

    private String[] getResourceAssociationNames()
    {
        String strTypes = ResourceManager.getString(getClass(), "file.assoc.type.list");
        // StringTokenizer skips empty tokens and each token is trimmed, so "xml,, txt" yields
        // "xml" and "txt".
        StringTokenizer st = new StringTokenizer(strTypes,",");
        ArrayList  arr = new ArrayList();
        while (st.hasMoreTokens()) 
            arr.add(st.nextToken().trim());
        
        return (String[])arr.toArray(new String[0]);
    }

    /*-------------------------------------------------------*/
    
}
