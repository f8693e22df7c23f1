/*
 * Lets the user edit a Directory Service file element, either in a registered in-process editor or
 * in an external tool working on a local copy. actionPerformed defers to the target action when
 * there is one; otherwise, for a FileElementPlugin, it does the work on a new thread. If an editor
 * is registered for the file's lowercased extension, that editor gets a SonicFSFileSystem and
 * opens the path directly. Otherwise the file is exported to a temporary file, watched by a
 * FileTrackerHandler, and its changes are copied into the config bean and stored on confirmation.
 * canDisplay and isEnabled share one rule: on Windows the action is always offered, and elsewhere
 * only when an editor exists.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.IAssociationEditor;
import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.plugin.EditorInfo;
import com.bradetec.ma.plugin.FileAssociationToolInfo;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.util.FileTrackerHandler;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.util.SonicFSFileSystem;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;

public class OpenFileAction extends BasicPluginAction
{
    public OpenFileAction(IPlugin plugin)
    {
        super(plugin, "file.open");
    }


    /**
     * Edit this file.
     *
     * @param   event
     */
    public void actionPerformed(ActionEvent event)
    {
        // A configured target action takes precedence, so none of the editing logic below runs in
        // that case.
        if (getTargetAction() != null)
        {
            super.actionPerformed(event);
        }
        else if (getPlugin() instanceof FileElementPlugin)
        {
            // Swing calls actionPerformed on the event-dispatch thread, so the lookup, export and
            // tool launch run on their own thread instead.
            new Thread(new Runnable()
            {
                public void run()
                {
                    FileElementPlugin  plugin   = (FileElementPlugin)getPlugin();
                    // Read before the try so the final error message can still name the file if a
                    // later step throws.
                    String             name     = plugin.getPluginPath();

                    try
                    {
                        // Make sure it exists
                        //
                        if (plugin.pathExists(plugin.getPluginPath()))
                        {
                            // Get current configuration info
                            //
                            final IPluginContext  context         = plugin.getPluginContext();
                            // These locals are final because the anonymous FileTrackerHandler
                            // below captures configServer and bean.
                            final IConfigServer   configServer    = context.getConfigContext().getConfigServer();
                            final IConfigBeanFile bean            = plugin.getFileByPath(plugin.getPluginPath());
                            // The same extension serves both the editor lookup and the temp file
                            // suffix, so both paths agree on the file type.
                            final String          fileExtension   = FileElementModel.getFileExtension(plugin.getPluginName());

                            // Check if we have an editor for this type
                            //
                            final EditorInfo editorInfo = (EditorInfo)context.getLibrary().getEditorsMap().get( fileExtension.toLowerCase() );

                            // When no editor is registered, control falls through to the
                            // export-and-track path.
                            if (editorInfo != null)
                            {
                                // Loaded through the editor's own class loader with initialize set
                                // to false, so static initialisers run only when newInstance
                                // creates the object.
                                Object editorTest = null;
                                try
                                {
                                    // Instantiate the association editor
                                    editorTest = Class.forName(editorInfo.getClassName(), false, editorInfo.getClassLoader()).newInstance();
                                }
                                catch (Throwable e)
                                {
                                    // Any loading or construction failure is turned into one
                                    // Exception naming the class; the outer catch reports it to
                                    // the console.
                                    throw new Exception("Failed to create editor with class '" + editorInfo.getClassName() + "'");
                                }

                                // A class that loads but does not implement IAssociationEditor is
                                // rejected rather than cast.
                                if (editorTest instanceof IAssociationEditor)
                                {
                                    IAssociationEditor  editor      = (IAssociationEditor)editorTest;
                                    // The editor gets a filesystem view bound to this connection's
                                    // directory service and user, so it reads and writes the file
                                    // itself.
                                    SonicFSFileSystem   aeFS        = new SonicFSFileSystem(context.getConnectionInfo().getDirectoryService(), context.getConnectionInfo().getUserName());

                                    // Initialize the editor with the filesystem
                                    editor.aeInit(aeFS, null);
                                    // Open the requested file
                                    editor.aeOpenFile(plugin.getPluginPath());

                                    // Return, don't do tracked edit
                                    return;
                                }
                                else
                                {
                                    // Also reaches the outer catch, so the user sees "Unable to
                                    // edit file" with this cause.
                                    throw new Exception("'" + editorInfo.getClassName() + "' is not a valid editor");
                                }
                            }

                            // Get a local temporary file name
                            //
                            File  tempFile = File.createTempFile("sfs", "." + fileExtension);
                            // The JVM removes the temp copy when it exits, not when the external
                            // tool finishes.
                            tempFile.deleteOnExit();
                            // Export the file
                            //
                            plugin.exportFile(tempFile);

                            // Run the updator
                            //
                            FileAssociationToolInfo faInfo = new FileAssociationToolInfo(tempFile);
                            // From here on, the tracker's callbacks drive the rest of the flow
                            // after this thread has started the tool.
                            faInfo.execute(new FileTrackerHandler(tempFile)
                                {
                                    // Invoked for each detected change: the whole local file is
                                    // re-read into the bean, which is not yet stored on the
                                    // server.
                                    public void fileModified()
                                    {
                                        FileInputStream is = null;

                                        try
                                        {
                                            // Read in file
                                            //
                                            is = new FileInputStream(getFile());
                                            // Set contents
                                            //
                                            bean.setContents( is );
                                        }
                                        catch (Exception e)
                                        {
                                            // A failed read is reported at level 4 and does not
                                            // end tracking.
                                            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to update local file", e, true);
                                        }
                                        finally
                                        {
                                            // The stream is closed whatever the outcome; a close
                                            // failure is only printed, so it cannot hide an
                                            // earlier error.
                                            if (is != null)
                                            {
                                                try
                                                {
                                                    is.close();
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                is = null;
                                            }
                                        }
                                    }


                                    // Called once the tool exits; the base handling runs first,
                                    // then the bean is checked.
                                    public void fileFinished(int exitCode)
                                    {
                                        super.fileFinished(exitCode);

                                        try
                                        {
                                            // Check if its modified
                                            //
                                            if (bean.isModified())
                                            {
                                                // Only a modified bean prompts; answering Yes stores
                                                // the whole element back into the Directory Service.
                                                if (MgmtConsole.getMgmtConsole().showConfirmDialog("The file has been modified. Do you want to store these changes back into the Directory Service?", "Edit Confirmation", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                                                {
                                                    configServer.storeConfigElement(bean);
                                                }
                                                else
                                                {
                                                    // Answering No calls refresh instead of storing, so
                                                    // the local edits are not persisted.
                                                    bean.refresh();
                                                }
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            // A store or refresh failure is reported here and does
                                            // not reach the outer catch.
                                            MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to persist file changes to the DS", e, true);
                                        }
                                    }
                                });
                        }
                    }
                    catch (Throwable e)
                    {
                        // Catches every Throwable from the editor path, export and tool launch. A
                        // null name leaves the message ending at the colon.
                        MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to edit file: " + ((name != null) ? name : ""), e, true);
                    }
                }
            }).start();
        }
    }


    /**
     * Enablement is tied to the same test as display.
     */
    public boolean isEnabled()
    {
        return canDisplay();
    }


    /**
     * Returns true on Windows without a lookup. Elsewhere, e.g. a file whose lowercased extension
     * has no entry in the editors map, it returns false.
     */
    public boolean canDisplay()
    {
        boolean openFileEnabled = true;

        if (!Helper.isWindowsPlatform())
        {
            // Check if no editor for this type
            //
            String fileExtension = FileElementModel.getFileExtension(getPlugin().getPluginName());

            if (getPlugin().getPluginContext().getLibrary().getEditorsMap().get( fileExtension.toLowerCase() ) == null)
            {
                openFileEnabled = false;
            }
        }

        return openFileEnabled;
    }
}
