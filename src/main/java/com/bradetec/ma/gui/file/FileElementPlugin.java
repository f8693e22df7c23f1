/*
 * Plugin for a plain, non-configuration file stored in the configuration server. It layers fixed
 * MF_FILE attributes on the caller's ones and offers an open action, with export added after the
 * inherited delete and rename. It lazily builds a FilePluginModel, which supplies the icon and the
 * size and date tooltip lines. hasContent and exportFile each fetch the file afresh through
 * getFileByPath: export copies the file's stream to a local file, and delete removes the element
 * at the plugin path from the given server.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.ExportPluginAction;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * 
 * A File Element.   Contains a non config base file.
 * 
 */
public class FileElementPlugin extends AbstractFilePlugin 
{

    public static final String PLUGIN_TYPE     = "MF_FILE";    
    public static final String CONFIG_VERSION  = "100";

    /**
     * Type, display type and config version pairs, put into the attributes after the ones passed
     * to the constructor.
     */
    public static final Object[][] ATTRIBUTES = 
        {
            { "TYPE", PLUGIN_TYPE },
            { "DISPLAY_TYPE", "File" },
            { "CONFIG_VERSION", CONFIG_VERSION }
        };

    private FilePluginModel m_model = null;

    /**
     * Constructor for FileElementPlugin.
     */
    public FileElementPlugin(IPluginContext context, String id, Map attr)
    {
        super(context, id, attr);

        getAttributes().put(ATTRIBUTES);
        setDisplayable(false);
    }

    public void dispose()
    {
        // Dropping the model makes the next getModel call build a new one, which loads the file
        // from the server again.
        m_model = null;
    }
    
    public boolean expand()
    {
        return false;
    }
    
    public Icon getIcon()
    {
        // The cast holds because getModel only ever creates a FilePluginModel, which is a subclass
        // of FileElementModel.
        return ((FileElementModel)getModel()).getTypeIcon();
    }
    
    public JPropSheetDialog getPropSheetDialog()
    {
        return new FileElementDialog(MgmtConsole.getMgmtConsole(), getPluginFilename());
    }

    public List getToolTipList()
    {
        List retval = super.getToolTipList();

        FileElementModel model = (FileElementModel)getModel();
        // Size and last-modified lines are appended to the superclass's tooltip list; formatSize
        // shows a null size as 1 KB.
        retval.add(formatToolTipText("Size", formatSize(model.getSize())));
        retval.add(formatToolTipText("Date Modified", model.getLastModifiedTime()));
        
        return retval;
    }

    public String getPluginFilename() 
    {
        String path = getPluginPath();

        // For "/cfg/data/a.txt" this returns "a.txt"; a path with no slash is returned whole.
        int separatorPos = path.lastIndexOf("/");
        if (separatorPos != -1)
           path = path.substring(separatorPos+1);

        return path;
    }

    public String getPluginFilePath() 
    {
        String path = getPluginPath();

        // For "/cfg/data/a.txt" this returns "/cfg/data/", keeping the trailing slash. A path with
        // no slash is returned unchanged, not as an empty directory.
        int separatorPos = path.lastIndexOf("/");
        if (separatorPos != -1)
           path = path.substring(0,separatorPos+1);
        
        return path;
    }

    /*-------------------------------------------------------*/

    protected JComponent[] getPluginMenuItems()
    {
        return new JComponent[] 
        {
            new JBasicMenuItem(new OpenFileAction(this))
        };
    }
    
    protected JComponent[] getSystemMenuItems()
    {
        // Copies the inherited delete and rename items into a list so that the export item can be
        // appended after them.
        ArrayList temp = new ArrayList(Arrays.asList(super.getSystemMenuItems()));
        temp.add(new JBasicMenuItem(new ExportPluginAction(this)));
        return (JComponent[])temp.toArray(new JComponent[temp.size()]);
    }

    /*-------------------------------------------------------*/
    

    /** ******************************************************************************************
     *                                       MODEL
     * ******************************************************************************************
     */

    public Object getModel() 
    {
        if (m_model == null)
            m_model = new FilePluginModel(this);

        return m_model;
    }
    
    public boolean hasContent() 
    {
        boolean rc = false;
        
        try {
            IConfigBeanFile file = getFileByPath(getPluginPath());
            // Content exists only when the file loads and yields a non-null stream; a
            // ConfigServiceException counts as no content.
            if (file != null && file.getContents() != null)
                rc = true;
        }
        catch (ConfigServiceException e) {
            // do nothing
        }
        
        return rc;
    }
    
    public void exportFile(File exportFile) throws Exception 
    {
        InputStream is = null;
        FileOutputStream fos = null;
        JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
        
        try {
            IConfigBeanFile configFile = getFileByPath(getPluginPath());
            
            if (configFile == null) 
                throw new Exception("Failed to load file");
            
            getPluginName();
            
            is = configFile.getContents();
            
            // If the file has no content stream, no local file is created and the method still
            // returns normally.
            if (is != null) { 
                fos = new FileOutputStream(exportFile);
                // Copies in chunks of up to 1000 bytes, writing only the number of bytes each read
                // returns, until the end of the stream.
                byte[] buffer = new byte[1000];
                int num;
                while ((num = is.read(buffer)) != -1) 
                    fos.write(buffer, 0, num);
            }
        }
        finally {
            // Cleanup runs on both success and failure: it closes the output, then the input, then
            // releases the wait cursor.
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            
            if (is != null) 
                is.close();
                
            cursor.release();
        }
    }

    public void deletePlugin(IConfigServer configServer) throws Exception
    {
        configServer.removeConfigElement(getPluginPath());
    }
}
