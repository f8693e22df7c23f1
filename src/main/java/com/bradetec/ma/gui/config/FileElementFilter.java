/*
 * Decides tree visibility from a node's attribute map. It hides names starting with an underscore
 * and shows folders that have no type. Typed entries are shown only when they are non-prototype
 * MF_FILE elements whose extension matches the selected comma-separated masks, or for any file
 * name when the selection is "*.*".
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.plugin.IPluginFilter;
import com.bradetec.mf.common.config.IElementIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 *	A plugin filter that shows folders and file elements
 *	matching the selected file extension filter.
 */

public class FileElementFilter implements IPluginFilter
{
	private static String DEFAULT_FILTER = "*.*";
	private String m_selectedFilter = DEFAULT_FILTER;

	public boolean isPluginVisible(Object node, Object userObject) {
        
		try {
			HashMap attributeMap = (HashMap) userObject; // Object having the content
			String fileName = (String) attributeMap.get("_FOLDER_NAME");
			if (fileName == null) {
				// Without a folder name the element identity supplies the name. If both are
				// missing, the exception branch below shows the node.
				fileName = ((IElementIdentity) attributeMap.get("_ELEMENT_IDENTITY")).getName();
			}
			// "/cfg/_meta" becomes "_meta", which the next check hides.
			fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
            if (fileName.startsWith("_")) {
                return false;
            }

			String elementType = (String) attributeMap.get("TYPE");
			String configVersion = (String) attributeMap.get("CONFIG_VERSION");

			if (elementType != null) {
				// Typed entries other than MF_FILE are always hidden, whatever filter is selected.
				if (!elementType.equals("MF_FILE")) {
					return false;
				}
	
				String ttype = (String)attributeMap.get("TEMPLATE_TYPE");
				if (ttype != null && ttype.equalsIgnoreCase("prototype")) {
					return false;
				}
				
				if (m_selectedFilter.equals(DEFAULT_FILTER)) {  // test for "all files" filter
                    return true;
                }
				else if (m_selectedFilter.equals(DEFAULT_FILTER) || isValidExtension(fileName)) {
					return true;
				}
				else {
					return false;
				}
							
			}
			else if (attributeMap.containsKey("_FOLDER_NAME")) {
				return true;
			}
		} catch (Exception e) {
			MgmtConsole.displayMessage(4, "Error filtering files.",
					e, true);
			// An error, such as a user object that is not a map, is reported and the node is shown
			// rather than hidden.
			return true;
		}
		// Untyped entries that are not folders are hidden.
		return false;

	}

	public void setSelectedFilter(String selectedFilter) {
		m_selectedFilter = selectedFilter;
	}

	public String getSelectedFilter() {
		return m_selectedFilter;
	}

	private String getExtension(String aFileName) {
		String ext = null;
		int dotIndex = aFileName.lastIndexOf('.');
		// A leading dot (".profile") or a trailing dot ("a.") gives no extension. "Config.XML"
		// gives "xml".
		if ((dotIndex > 0) &&  (dotIndex < aFileName.length() - 1)) {
            ext = aFileName.substring(dotIndex + 1).toLowerCase();
		}
        
		return ext;
	}

	private boolean isValidExtension(String aFileName) {
        
		String fType= "*." + getExtension(aFileName);
        // A filter of "*.xml, *.txt" yields the masks "*.xml" and "*.txt" after trimming.
        // "Config.XML" becomes "*.xml" and matches, but a mask written as "*.XML" would not,
        // because only the file side is lowercased.
        StringTokenizer st = new StringTokenizer(m_selectedFilter, ",");
        ArrayList masks = new ArrayList(0);
        while(st.hasMoreTokens()) {
            masks.add(st.nextToken().trim());
        }
        
        // A filter with no tokens, such as an empty string, is kept whole as the single mask.
        if (masks.isEmpty()) {
            masks.add(m_selectedFilter);
        }
        
        if (masks.contains(fType)) {
            return true;
        }
        else {
            return false;
        }
        
	}

}
