/*
 * Lets the user pick a file or directory and, after a yes/no confirmation, imports configurations
 * from it into the plugin's config server. The chooser starts at a base path read from the
 * preference manager, and the chosen path is written back under the same key. The import runs on a
 * new thread under a wait cursor and then repairs dangling bean references. Failures are reported
 * through the management console.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.mx.config.ConfigServerUtility;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class ImportPluginAction extends BasicPluginAction
{
  public ImportPluginAction(IConfigPlugin plugin)
  {
    super(plugin, "import.plugin");
  }
  
  public void actionPerformed(ActionEvent e)
  {
    PreferenceManager prefMgr= PreferenceManager.getInstance();
    // Defaults to an empty string when no path is stored, so the chooser opens with an empty
    // selected file.
    String basePath = prefMgr.getString("preferences.export", "basePath", "");
   
    JFileChooser fc = new JFileChooser();
    fc.setDialogTitle("Select Import Path");
    fc.setApproveButtonText("Import");
    // Both files and directories can be chosen, so either kind of path can reach importBeanPath.
    fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    
    fc.setSelectedFile(new File(basePath));
    if(fc.showOpenDialog(MgmtConsole.getMgmtConsole()) == JFileChooser.APPROVE_OPTION)
    {
      String fileName =  (fc.getSelectedFile()).getPath();
      // Saved before the confirmation dialog, so the path is remembered even when the user then
      // answers No.
      prefMgr.setString("preferences.export", "basePath", fileName, true);

      int option = MgmtConsole.getMgmtConsole().showConfirmDialog(
          "Are you sure you want to import configuration(s) from '" + fileName + "'?"
          + "\r\nThis will overwrite any existing configurations with the same names.", 
          "Import Configurations", JOptionPane.QUESTION_MESSAGE, 
          JOptionPane.YES_NO_OPTION);

      if(option == JOptionPane.YES_OPTION)
      {
        importPath(fileName);
      }
    }
  }
  
  private void importPath(final String path)
  {
    // Runs off the calling thread; the wait cursor is created inside run and released in finally
    // whether or not the import throws.
    new Thread(new Runnable()
    {
      public void run()
      {
        JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
        try
        {
          ConfigServerUtility server
            = getPlugin().getPluginContext().getConnectionInfo().getConfigServerUtility();
          
          server.importBeanPath(path, true);
          // The repair runs only after importBeanPath returns normally; if the import throws, the
          // catch below reports it and the repair is skipped.
          server.repairDanglingBeanReferences();
        }
        catch(Exception ex)
        {
          MgmtConsole.getMgmtConsole().notifyMessage(
              4,
              "Failed to import configurations.", ex, true);
        }
        finally
        {
          cursor.release();
        }
      }
    }
    ).start();
  }
}
