/*
 * Menu action that asks the user for a file name and creates a file of that name in the folder of
 * the plugin it is bound to. The work runs on a new thread: it shows CreateFileDialog, whose inner
 * Model bean is bound to the dialog's text field. On OK it joins the plugin path and the name,
 * then calls importFile with no source only if that path is not already taken. The plugin must be
 * both an AbstractGUIPlugin and a ConfigFolderPlugin, and every outcome other than success is
 * reported through the console's notifyMessage.
 */
package com.bradetec.ma.gui.file;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.config.ConfigFolderPlugin;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.BasicPluginAction;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPlugin;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JTextFieldAdapter;

public class CreateFileAction extends BasicPluginAction
{
	public CreateFileAction(IPlugin plugin)
	{
		// The key selects the action's resources; the small icon set by the superclass is then
		// overlaid with the "newoverlay" icon.
		super(plugin, "file.new.file");
        
        // set custom icon
		putValue(
            SMALL_ICON, 
            new ExtendedImageIcon((Icon)getValue(SMALL_ICON), 
            ResourceManager.getIcon(getClass(), "newoverlay"))
        );
	}

	/**
     * Get the name of the new file and create it in the plugin's folder
     * @see com.bradetec.ma.gui.util.BasicPluginAction#actionPerformed(ActionEvent)
     */
	public void actionPerformed(ActionEvent event)
	{
        new Thread(new Runnable() {
            public void run() {
                CreateFileDialog dialog = new CreateFileDialog(MgmtConsole.getMgmtConsole());
                dialog.setVisible(true);

                // Any close other than CLOSE_OK, such as a cancel, ends the thread without
                // creating anything.
                if (dialog.getCloseCommand() == JMADialog.CLOSE_OK)
                {
                    String filename = ((CreateFileDialog.Model)dialog.getModel()).getName();

                    // A null, empty or whitespace-only name is refused with a message, and no
                    // server call is made.
                    if (filename == null || filename.trim().equals("")) {
                        MgmtConsole.getMgmtConsole().notifyMessage(4, "No file name specified", true);
                        return;
                    }

                    try {
                        String path = AbstractFilePlugin.buildFilePath(getPlugin().getPluginPath(), filename);

                        // The existence check comes first, so an existing name is reported instead
                        // of being imported over. If the plugin is not a ConfigFolderPlugin, the
                        // cast throws and the catch below reports the failure.
                        if (!((AbstractGUIPlugin) getPlugin()).pathExists(path)) {
                            ((ConfigFolderPlugin)getPlugin()).importFile(null, path);
                        }
                        else
                            MgmtConsole.getMgmtConsole().notifyMessage(4, "A file with the name you specified already exists", true);
                    }
                    catch (Exception e) {
                        MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create file", e, true);
                    }
                }
        }}).start();
	}

	/**
	 * Only enable if connected
	 */
	public boolean isEnabled()
	{
		return getPlugin().getPluginContext().getConnectionInfo().isConnected();
	}


    /* ************************************************************
     *
     * Implementation of Create File Dialog
     *
     * ************************************************************/

    class CreateFileDialog extends JPropSheetDialog 
    {
        private JTextField m_name;
        private Model m_model;

        public CreateFileDialog(JMAFrame parent) 
        {
            super(parent, "create.file", CreateFileDialog.Model.class);
            setResizable(false);

            m_model = new Model();
        }

        public void maInitialize() 
        {
            super.maInitialize();

            try {
                // Makes m_model, created in the constructor, the edited instance; this is the
                // Model that actionPerformed reads back through getModel.
                super.editInstance(null, m_model, false);
            }
            catch (Exception e) {
                MgmtConsole.getMgmtConsole().notifyMessage(4, "Unable to initialize dialog.", e, true);
            }
        }

    	public void initUI() throws java.lang.Exception
    	{
            JPartitionPanel panel = new JPartitionPanel("");
            
            m_name = new JTextField(30);
            panel.addRow("File name", m_name);

            super.getContentPane().add(JPartitionPanel.wrap(panel));
    	}

    	public void initForm() throws java.lang.Exception
    	{
            // Connects the "name" aspect of the model to m_name, so m_name must already have been
            // created by initUI.
            new JTextFieldAdapter(ModelAspectId.forName("name"), m_name, EditRule.ALWAYS, null, getMediator());
    	}

        /**
         * Bean holding the entered file name; it stays null until the text field's adapter sets
         * it.
         */
        public class Model {
            private String m_name = null;
            
            public Model() {
            }
            
            public String getName() {
                return m_name;
            }
            
            public void setName(String name) {
                m_name = name;
            }
        }
    }

}
