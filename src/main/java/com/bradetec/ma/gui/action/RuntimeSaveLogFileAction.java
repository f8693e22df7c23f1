/*
 * Asks the user for a target file, confirms before replacing an existing one, then copies the
 * central log from the agent manager into it on a new thread. Success is reported as a status
 * message and failure as an error shown in a dialog.
 */
package com.bradetec.ma.gui.action;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.runtime.ViewLogInternalFrame;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.mf.mgmtapi.runtime.IAgentManagerProxy;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Saves the active central log file to a local file chosen by the user.
 */
public class RuntimeSaveLogFileAction extends BasicPluginAction
{
    public RuntimeSaveLogFileAction(IPlugin plugin)
    {
        super(plugin, "runtime.savelog");
    }

    public void actionPerformed(ActionEvent e)
    {
        MgmtConsole console = MgmtConsole.getMgmtConsole();
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(console) != JFileChooser.APPROVE_OPTION)
            return;

        // Declining the replace prompt ends the action without writing anything.
        final File file = chooser.getSelectedFile();
        if (file.exists() &&
            console.showConfirmDialog("The file " + file + " already exists. Do you want to replace it?",
                "Save Log File", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        // The log is read off the event thread, as it may be large.
        new Thread(new Runnable()
        {
            public void run()
            {
                // The wait cursor is released in finally, so it is cleared when saving fails too.
                JWaitCursor cursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
                try
                {
                    saveLog(file);
                    MgmtConsole.getMgmtConsole().notifyMessage(1, "Central log saved to " + file, false);
                }
                catch (Exception ex)
                {
                    // Any failure, including a readLength preference that is not a number, lands
                    // here.
                    MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to save the central log file to " + file, ex, true);
                }
                finally
                {
                    cursor.release();
                }
            }
        }).start();
    }

    private void saveLog(File file) throws IOException
    {
        IAgentManagerProxy agentMgr = getPlugin().getPluginContext().getConnectionInfo().getAgentManager();
        // The size is read once; log text added after this point is not copied.
        long size = agentMgr.getLogFileSize().longValue();
        // read in pieces of the log viewer's read length
        long readLength = Long.parseLong(PreferenceManager.getInstance().getString(ViewLogInternalFrame.LOG_PREFERENCES, "readLength", String.valueOf(204800)));

        Writer writer = new FileWriter(file);
        try
        {
            // Consecutive extracts of at most readLength: a size of 500000 with a readLength of
            // 204800 reads 204800 at 0, 204800 at 204800 and the last 90400 at 409600; a null
            // extract is skipped.
            for (long start = 0; start < size; start += readLength)
            {
                String extract = agentMgr.getLogExtract(new Long(start), new Long(Math.min(readLength, size - start)));
                if (extract != null)
                    writer.write(extract);
            }
        }
        finally
        {
            // Closing in finally releases the file even when a read fails; whatever was written
            // before the failure stays in the file.
            writer.close();
        }
    }

    /**
     * Always enabled, whatever plugin is selected.
     */
    public boolean isEnabled()
    {
        return true;
    }
}
