/*
 * Plain value holder that pairs a file extension with a display description and an icon.
 * FileAssociationManager builds these from resources with the extension upper-cased, and it also
 * creates them on the fly for unknown extensions.
 */
package com.bradetec.ma.gui.file;

import javax.swing.Icon;

public class FileAssociation 
{
    private String m_strExtension = null;
    private String m_strDescription = null;
    private Icon m_icon = null;

    /*-------------------------------------------------------*/

    public FileAssociation(String strExtension, String strDescription, Icon icon)
    {
        // The setters store the arguments as given, so null values are kept and returned by the
        // getters.
        setExtension(strExtension);
        setIcon(icon);
        setDescription(strDescription);
    }

    /*-------------------------------------------------------*/

    public void setExtension(String strExtension)
    {
        m_strExtension = strExtension;
    }
    

    public String getExtension()
    {
        return m_strExtension;
    }


    public void setDescription(String strDescription)
    {
        m_strDescription = strDescription;
    }


    public String getDescription()
    {
        return m_strDescription;
    }

    /*-------------------------------------------------------*/

    public void setIcon(Icon icon)
    {
        m_icon = icon;
    }


    public Icon getIcon()
    {
        return m_icon;
    }

    /*-------------------------------------------------------*/
    
}
