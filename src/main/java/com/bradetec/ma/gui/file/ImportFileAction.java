/*
 * Menu action, enabled only while connected, that starts a new thread to let the user pick one or
 * more local files. Each chosen file is added to the bound plugin's folder under its own base name
 * through ConfigFolderPlugin.addFile, so the plugin must be a ConfigFolderPlugin. The chooser
 * opens in the directory stored under the "preferences.export" basePath preference.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.config.ConfigFolderPlugin;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Import file action. Lets the user pick one or more files and adds them to the plugin's folder.
 */
public class ImportFileAction extends BasicPluginAction {
    
	public ImportFileAction(IPlugin plugin) {
		super(plugin, "file.import");
	}

	public boolean isEnabled() {
		return getPlugin().getPluginContext().getConnectionInfo().isConnected();
	}

	public void actionPerformed(ActionEvent event) {
        new Thread(new Runnable() {
            public void run() {
                PreferenceManager prefMgr = PreferenceManager.getInstance();
                JFileChooser fc = new JFileChooser();
                fc.setDialogTitle("Select Import File");
                fc.setMultiSelectionEnabled(true);
                fc.setCurrentDirectory(new File(prefMgr.getString("preferences.export", "basePath", "")));

                fc.setApproveButtonText("Import");
                int returnVal = fc.showOpenDialog(MgmtConsole.getMgmtConsole());
                
                if (returnVal == JFileChooser.APPROVE_OPTION) 
                {
                    File[] selFiles = fc.getSelectedFiles();

                    for (int idx = 0; idx < selFiles.length; idx++) {
                        String filename = selFiles[idx].getPath();

                        // Splits the chosen path at the last platform separator; on Unix,
                        // "/home/u/a.txt" gives the directory "/home/u/" and the target name
                        // "a.txt".
                        int sepPos = filename.lastIndexOf(File.separator);
                        String dir = filename.substring(0, sepPos + 1);
                        String strTargetFilename = filename.substring(sepPos + 1);

                        AbstractFilePlugin.buildFilePath(getPlugin().getPluginPath(), strTargetFilename);

                        // Only the first selected file's directory is saved, and it becomes the
                        // starting directory the next time a chooser reads this preference.
                        if (idx == 0)
                            prefMgr.setString("preferences.export", "basePath", dir, true);

                        ((ConfigFolderPlugin)getPlugin()).addFile(new File(filename), strTargetFilename, false);
                    }
                }

        }}).start();
    }

}
