package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mx.config.ConfigServerUtility;
import com.bradetec.mx.config.IFileExistHandler;

import java.awt.event.ActionEvent;
import java.io.File;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *
 * The ExportPluginAction has the responsibility to export the selected plugins from the Configuration Tree.
 * Launches JFileChooser with a title and an Export button. Depending on the paths, it will export the appropriate beans
 * <br><br>
 * Note: - We make use of the export functionality of ConfigServerUtility object 
 * - We use a PreferenceManager object to remember the last export path.
 */
public class ExportPluginAction extends BasicPluginAction 
{
    private static final String YES = "Yes";
    private static final String YES_TO_ALL = "Yes to All";
    private static final String NO = "No";
    private static final String CANCEL = "Cancel";
    
    /**
     * Only the order of each array is relied on: the dialog's chosen index is mapped back through
     * the same array.
     */
    private static String[] OPTIONS = {YES, NO};
    private static String[] OPTIONS_ALL = {YES, YES_TO_ALL, NO, CANCEL};
    
    /**
     * The path in preferences that holds a directory that was last clicked as export path
     */
    public static final String BOOT_PATH_PREFS = "preferences.export";

    /**
     * The base directory for the files in the install - the last export path
     */
    public static final String BASEPATH = "basePath";
	
    /**
     * Constructor - this is where we setup the menu title
     * @param plugin
     */
    public ExportPluginAction(IPlugin plugin)
    {
        super(plugin, "export.plugin");
    }
    
    /**
     * Is this Action Enabled - only if connected
     */
    public boolean isEnabled()
    {
        return getPlugin().getPluginContext().getConnectionInfo().isConnected();
    }

    /**
     * Get the plugin and perform action
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) 
    {
        PreferenceManager prefs = PreferenceManager.getInstance();
        // An empty default makes the chooser start from a blank file when nothing was saved.
        String bootPath = prefs.getString(BOOT_PATH_PREFS, BASEPATH, "");
        
        JFileChooser promptExportLoc = new JFileChooser();
        promptExportLoc.setDialogTitle("Select Export Location");
        promptExportLoc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        promptExportLoc.setApproveButtonText("Export");
        File f = new File(bootPath);
        promptExportLoc.setSelectedFile(f);

        int returnVal = promptExportLoc.showSaveDialog(MgmtConsole.getMgmtConsole());

        if(returnVal == JFileChooser.APPROVE_OPTION) 
        {
            String path = promptExportLoc.getSelectedFile().getPath();
            // The chosen path is saved before export, so it is remembered even if export fails.
            prefs.setString(BOOT_PATH_PREFS, BASEPATH, path, true);
            export(path);
        }
    }
    
    /**
     * Actually perform the export in a new thread,
     * Pass in the path chosen by the user.
     * 
     * @param exportLoc : Dir chosen by the user
     */
    private void export(final String exportLoc)
    {
        // Export runs on a plain thread, so dialogs from it must be moved to the event thread.
        new Thread(new Runnable() 
        {
            public void run() 
            {
                JWaitCursor wc = new JWaitCursor(MgmtConsole.getMgmtConsole());
                try
                {
                    IPlugin plugin = getPlugin();
        
                    // Get the current selected plugins
                    String exportPath;                    
                    // Every selected item is taken as an IPlugin; the action's own plugin only
                    // supplies the connection.
                    Object[] treeItems = MgmtConsole.getMgmtConsole().getSelectedWorkspaceWindow().getSelectedWorkspacePanel().getSelectedItems();
                    
                    //collect the plugin paths of the selected items
                    List pathStrings = new ArrayList();
        
                    if (treeItems != null) 
                    {
                        for (int i = 0; i < treeItems.length; i++) 
                        {
                            pathStrings.add(((IPlugin)treeItems[i]).getPluginPath());                
                        }
                    }
        
                    ConfigServerUtility csUtil = plugin.getPluginContext().getConnectionInfo().getConfigServerUtility();
                    exportPath = exportLoc;                                                     
                    
                    IFileExistHandler FEHandler = new IFileExistHandler() 
                    {
                        public int fileExists(File file, boolean more) 
                        {
                            PromptRunnable pr = new PromptRunnable(file, more);
                            try 
                            {
                                // invokeAndWait blocks the export thread until the user answers
                                // the overwrite prompt.
                                SwingUtilities.invokeAndWait(pr);
                            }
                            catch (Exception e) 
                            {
                                // ignored, the default return value is used
                            }
                            // If the prompt could not run, the default 0 means cancel.
                            return pr.getRetValue();
                        }
                    };
                    
                    String[] ia = (String[]) pathStrings.toArray(new String[0]);
                    csUtil.exportBeanPath(ia, exportPath, FEHandler, true, true);
                }
                catch(Exception ex)
                {
                	MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to export.", ex, true);
                }
				finally
				{
					wc.release();                	
				}
            }
        }).start();
    }
    
    /** 
     * Pop up a Dialog that gives options to prompt the user before overwriting an existing file
     * 
     */
    private class PromptRunnable implements Runnable 
    {
        // 0 = cancel, 1 = no, 2 = yes, 3 = yes to all
        private int m_retValue = IFileExistHandler.CANCEL;
        private File m_file = null;
        private boolean m_partOfGroup;
    
        public PromptRunnable(final File file, final boolean partOfGroup) 
        {
            m_file = file;
            m_partOfGroup = partOfGroup;
        }

        public void run() 
        {
            String[] options = (m_partOfGroup) ? OPTIONS_ALL : OPTIONS;
            int choice = 
                JOptionPane.showOptionDialog(
                                    MgmtConsole.getMgmtConsole(),
                                    "<html>" + MessageFormat.format("This folder already contains a file named ''{0}''.", m_file.getName()) +
                                    "<br><br><br>"+
                                    "Would you like to replace the existing file?<br><br>"+
                                    "&nbsp&nbsp&nbsp&nbsp "+getSizeString(m_file.length())+"<br>"+
                                    "&nbsp&nbsp&nbsp&nbsp modified: "+getDateString(m_file.lastModified())+"<br>"+
                                    "</html>",
                                    "Confirm File Replace",
                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, YES);
            // Closing the dialog returns -1, which makes this index throw; Cancel keeps value 0.
            if (options[choice].equals(YES)) 
            {
                m_retValue = IFileExistHandler.YES;
            } 
            else if(options[choice].equals(YES_TO_ALL)) 
            {
                m_retValue = IFileExistHandler.YES_TO_ALL;
            } 
            else if(options[choice].equals(NO)) 
            {
                m_retValue = IFileExistHandler.NO;
            }
        }
    
        public int getRetValue() 
        {
            return m_retValue;
        }
    }
    
    /*
     *  Generate a String: [Today], <date & time>
     */
    private String getDateString(long lastModified) 
    {
        StringBuffer sb = new StringBuffer();

        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(lastModified);
        int year1 = cal1.get(Calendar.YEAR);
        int month1 = cal1.get(Calendar.MONTH);
        int day1 = cal1.get(Calendar.DAY_OF_MONTH);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTimeInMillis(System.currentTimeMillis());
        int year2 = cal2.get(Calendar.YEAR);
        int month2 = cal2.get(Calendar.MONTH);
        int day2 = cal2.get(Calendar.DAY_OF_MONTH);

        // "Today" is added only when year, month and day all match the current date; otherwise the
        // text starts with ", ".
        if (year1 == year2 && month1 == month2 && day1 == day2) 
        {
            sb.append("Today");
        } 
        
        sb.append(", ").append(DateFormat.getDateTimeInstance().format(new Date(lastModified)));

        return sb.toString();
    }

    /**
     * Generates the string to display Size in KB or Bytes.
     */
    private String getSizeString(long bytes) 
    {
        StringBuffer sb = new StringBuffer();
        // Sizes under 1024 bytes are shown in bytes, larger ones in whole KB rounded down.
        long k = bytes / 1024;

        if (k > 0) 
        {
            String b = Long.toString(k);

            // Only one separator is placed: 1234567 KB shows as "1234,567 KB".
            if (b.length() > 3) 
            {
                sb.append(b.substring(0, b.length() - 3));
                sb.append(',');
                sb.append(b.substring(b.length() - 3));  
            }
            else {
                sb.append(b);
            }
            sb.append(" KB");
        }
        else 
        {
            sb.append(Long.toString(bytes)).append(" bytes");
        }
        return sb.toString();
    }

}
