/*
 * Presents a configuration-server folder as an expandable plugin node. expand() asks the server
 * for the attribute maps of the folder's children, turns each one into a child plugin through
 * createChildPlugin and attaches it, and builds element models up front when preloading is on.
 * Files enter the folder through importFile or addFile, which settle on a server path and call
 * doImportFile to create or overwrite the file after asking the user. The menu builders supply
 * New, View, System and Edit entries: the System list gains an Import item ahead of Export, and in
 * developer mode the Edit list gains template-instance items.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.CreateFolderAction;
import com.bradetec.ma.gui.action.ExportPluginAction;
import com.bradetec.ma.gui.action.FolderPluginExpandAction;
import com.bradetec.ma.gui.action.PasteSpecialAction;
import com.bradetec.ma.gui.action.RefreshPluginAction;
import com.bradetec.ma.gui.file.CreateFileAction;
import com.bradetec.ma.gui.file.FileElementPlugin;
import com.bradetec.ma.gui.file.FileFolderDialog;
import com.bradetec.ma.gui.file.FileFolderPluginModel;
import com.bradetec.ma.gui.file.ImportFileAction;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.table.IContentPane;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IConfigPluginFactory;
import com.bradetec.ma.plugin.IFolderPlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.IConfigType;
import com.bradetec.mx.config.impl.ConfigServer;
import com.bradetec.mx.config.util.ConfigHelper;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JSeparator;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 *	Configuration folder plugin
 *
 */
public class ConfigFolderPlugin extends AbstractConfigPlugin implements IFolderPlugin {

	/* plugin attributes */
	private static final String DISPLAY_TYPE = "Folder";
	/**
	 * Read by expand(). When true, all config elements are fetched first and each new child's
	 * model is built during expansion. It stays false unless setPreloadElements changes it.
	 */
	private boolean m_preload = false;
	
	/**
	 * Key/value pairs that the constructor merges into the plugin attributes, marking the node as
	 * a folder display type that can bear children.
	 */
	private static final Object ATTRIBUTES[][] = { { "DISPLAY_TYPE", DISPLAY_TYPE }, { "CHILD_BEARING", Boolean.TRUE } };
	
	/**
	 *	Constructor 
	 */
	public ConfigFolderPlugin(IPluginContext context, String pluginName, Map attributes) {
		super(context, pluginName, attributes);
		// Adds the folder display type and child-bearing flag to the attributes that the
		// superclass constructor set up.
		getAttributes().put(ATTRIBUTES);
	}

	/**
	 *	Create the content pane for this folder
	 */
	protected IContentPane createReadablePluginContentPane() {
		return new ConfigFolderContentPane(this);
	}
    
    /**
     *	Import a file into this folder
     */
    public void importFile(final File file, final String fileName) throws Exception {
        // Unlike addFile, the name given is used as the full server path, and failures propagate
        // to the caller.
        doImportFile(this, file, fileName);
    }

	/**
	 *	Add a file to this folder, optionally on a separate thread
	 */
	public void addFile(final File file, final String fileName, boolean fork) {
		// With fork the work runs on a new thread, so the caller returns at once. In both branches
		// errors are reported inside doAddFile, not thrown.
		if (fork) {
			(new Thread(new Runnable() {
				public void run() {
					doAddFile(ConfigFolderPlugin.this, file, fileName); 
				}
			})).start();
		} else {
			doAddFile(ConfigFolderPlugin.this, file, fileName);
		}
	}

	/**
	 *	Get the DefaultAction for this plugin
	 */
	public BasicAction getDefaultAction() {
		// A new expand action is built on each call.
		return new FolderPluginExpandAction(this);
	}

	/**
	 *	Get new menu items (used to populate menu)
	 */
	protected JComponent[] getNewMenuItems() {
		// The submenu holds the create-file and create-folder items, a separator, then the
		// new-configuration item.
		JMenu newSubMenu = new JBasicMenu(new BasicGuiAction("file.new"));
		newSubMenu.add(new JBasicMenuItem(new CreateFileAction(this)));
		newSubMenu.add(new JBasicMenuItem(new CreateFolderAction(this)));
		newSubMenu.add(new JSeparator());
		newSubMenu.add(new JBasicMenuItem(new NewConfigurationAction(this)));
		return new JComponent[]{newSubMenu};
	}

	/**
	 *	Get view menu items (used to populate menu)
	 */
	protected JComponent[] getViewMenuItems() {
		return new JComponent[] {
			new JBasicMenuItem(new RefreshPluginAction(this))
        };
	}

	/**
	 *	Get system menu items, with an import item placed before the export item
	 */
	protected JComponent[] getSystemMenuItems() {
		JComponent[] systemMenuItems = super.getSystemMenuItems();
		ArrayList list = new ArrayList();
		for (int i=0; i<systemMenuItems.length; i++) {
			if (systemMenuItems[i] != null && systemMenuItems[i] instanceof JMenuItem) {
				JMenuItem smi = (JMenuItem)systemMenuItems[i];
				// Puts Import directly before each Export item and keeps every original entry in
				// its order, nulls included: [Delete, Export, Properties] becomes [Delete, Import,
				// Export, Properties]. With no Export item the list comes back with the same
				// entries.
				if (smi.getAction() instanceof ExportPluginAction) {
					list.add(new JBasicMenuItem(new ImportFileAction(this)));
				}
			}

			list.add(systemMenuItems[i]);
		}
		return (JComponent[]) list.toArray(new JComponent[0]);
	}

	/**
	 *	Get edit menu items (used to populate menu)
	 */
	protected JComponent[] getEditMenuItems() {
        super.getEditMenuItems();

		ArrayList list = new ArrayList(Arrays.asList(super.getEditMenuItems()));

		//  in developer mode, offer creating instances from a template prototype on the clipboard
		if (MgmtConsole.DEVELOPER_MODE) {
			// The template submenu appears only when the clipboard holds a config plugin flagged
			// as a template prototype. Each item pastes that element the stated number of times
			// into this folder.
			Object clipboardObj = MgmtConsole.getMgmtConsole().getClipboardObject();
			if (clipboardObj != null && clipboardObj instanceof AbstractConfigPlugin) {
				AbstractConfigPlugin editableCP = (AbstractConfigPlugin)clipboardObj;
				if (editableCP.isTemplatePrototype()) {
					JMenu templLauncher = new JMenu("Create From Template");
					templLauncher.add(new JBasicMenuItem(new CreateInstanceAction(5)));
					templLauncher.add(new JBasicMenuItem(new CreateInstanceAction(10)));
					templLauncher.add(new JBasicMenuItem(new CreateInstanceAction(15)));
					templLauncher.add(new JBasicMenuItem(new CreateInstanceAction(20)));
					list.add(templLauncher);
				}
			}
		}
		return (JComponent[]) list.toArray(new JComponent[list.size()]);
	}
   
    public JPropSheetDialog getPropSheetDialog() {
        // A fresh file-folder dialog, titled with the plugin name, is created on every call.
        JPropSheetDialog dlg = new FileFolderDialog(MgmtConsole.getMgmtConsole(), getPluginName());
        return dlg;
    }
    
	/**
     *	Delete this folder from the config server
     */
	public void deletePlugin(IConfigServer srvr) throws Exception {
		// Removes the whole folder at this plugin's server path through the server passed in, not
		// through the context's server.
		srvr.deleteFolder(getPluginPath());
	}

	/**
	 *	Create the model
	 */
	public Object createModel(boolean CloneForSave) {
		try {
			getPluginContext().getConfigContext().getConfigServer();
			getPluginPath();
		} 
		catch (Exception e) {
			// A failure of the server or path lookup is only reported; the method returns null in
			// every case.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to create model: " + getPluginPath(), e, false);
		}
		return null;
	}

	/**
	 *	Get the model (generic)
	 */
    private FileFolderPluginModel m_model = null;    
	public Object getModel() {
		// The model is built on first request and reused after that.
		if (m_model == null) {
			m_model = new FileFolderPluginModel(this);
		}
		return m_model;
	}

	/**
	 *	Get the ConfigType object (model's metadata)
	 */
	protected IConfigType getModelMetaData() {
		return null;
	}
    

	/**
	 *	Set whether all config elements are preloaded on expand
	 */		
	protected void setPreloadElements(boolean preloadElements) {
		// The flag only affects later expand() calls.
		m_preload = preloadElements;
	}

	protected Set loadConfigElements() throws ConfigServiceException {
		IConfigServer srvr = getPluginContext().getConfigContext().getConfigServer();
		String pluginPath = _getPluginPath();
		// The cast reaches _pathExists, so the context must supply a ConfigServer. A missing
		// folder yields an empty set without a load call.
		if (((ConfigServer)srvr)._pathExists(pluginPath)) {
			Set elementSet = srvr.loadConfigElements(pluginPath);
			return elementSet;
		}
		else {
			return Collections.EMPTY_SET;
		}
	}    
	
	protected Set metaAttributeSet() throws ConfigServiceException {
		IConfigServer srvr = getPluginContext().getConfigContext().getConfigServer();
		String pluginPath = _getPluginPath();
		if (((ConfigServer)srvr)._pathExists(pluginPath)) {
			// Each entry of the listing is one child's attribute map, which expand casts to
			// HashMap and hands to createChildPlugin.
			Set elementSet = srvr.list(pluginPath);
			return elementSet;
		}
		else {
			return java.util.Collections.EMPTY_SET;
		}
	}
	
	/**
	 *	Expand the folder
	 *	Create necessary child elements
	 */
	public boolean expand() {
		boolean successfulExpand = true;
		JProgressBar progressBar = MgmtConsole.getMgmtConsole().getStatusBar().getProgressBar();

		try {
			//  optionally load all elements up front
			Set configElementSet = null;
			if (m_preload) { 			/* defaulted to false */
				MgmtConsole.getMgmtConsole().notifyMessage(0, "Preloading all config elements", null, false);
				configElementSet = loadConfigElements();
			}
			
			Set metaAttributes = metaAttributeSet();
			Iterator elIT = (metaAttributes != null) ? metaAttributes.iterator() : null;
			// The progress bar runs from 0 to the number of children listed.
			int total = metaAttributes.size();
			int currentCnt = 0;
			if (progressBar != null) {
				progressBar.setMinimum(0);
				progressBar.setMaximum(total);
				progressBar.setVisible(true);
			}

			while (elIT != null && elIT.hasNext()) {
                HashMap attxs = (HashMap)elIT.next();

                // Pre-incrementing makes the first message read "1 of N" and the last "N of N",
                // matching the progress bar maximum.
                MgmtConsole.getMgmtConsole().notifyMessage(0, "Loading config element " + ++currentCnt + " of " + total, null, false);

				if (progressBar != null) {
					progressBar.setValue(currentCnt);
				}
                                                        
                // createChildPlugin removes _FOLDER_NAME or _ELEMENT_IDENTITY from attxs, so
                // addChildPlugin receives the map without them. A null plugin is still passed on.
                IPlugin newElementPlugin = createChildPlugin(null, attxs);
				addChildPlugin(newElementPlugin, attxs);
				/* added node to Tree, attaching model */
				if (m_preload && newElementPlugin != null && configElementSet != null  && configElementSet.size() > 0) {
					// Requesting the model makes the child load it now instead of on first use.
					// This happens only when preloading returned a non-empty set.
					newElementPlugin.getModel();
				}
			}

		} catch (Exception oe) {
			setParent((DefaultMutableTreeNode)getParent());
			// Any failure stops the loop, so children added before it stay attached while the
			// method reports false.
			successfulExpand = false;
			MgmtConsole.getMgmtConsole().notifyMessage(4, "ConfigFolderPlugin::expand failed", oe, false);
		} finally {
			// Runs on success and on failure, so the shared status-bar progress bar is always
			// hidden and released.
			if (progressBar != null) {
				progressBar.setVisible(false);
				MgmtConsole.getMgmtConsole().getStatusBar().releaseProgressBar();
			}
		}
		return successfulExpand;
	}	
	
	/**
	 *	Create a new child element plugin object
	 */
	protected IPlugin createChildPlugin(String childPluginPath, Map attributeMap) {
		
        IPlugin childPlugin = null;
		Object newConfigElement = null;
		boolean isFolder = false;
		
		try {
			
			String leafName = null;
			String folderPath = null;
			if (attributeMap.containsKey("_FOLDER_NAME")) {
				// Removing the key changes the caller's map, not a copy.
				folderPath = (String) attributeMap.remove("_FOLDER_NAME");
				// "/config/apps/web" gives "web". A path with no '/' keeps its whole string,
				// because lastIndexOf returns -1 and the substring starts at 0.
				leafName = folderPath.substring(folderPath.lastIndexOf('/') + 1);
				isFolder = true;
			}
			else if (attributeMap.containsKey("_ELEMENT_IDENTITY")) {
				IElementIdentity elID = (IElementIdentity) attributeMap.remove("_ELEMENT_IDENTITY");
				String[] pathComps = elID.getNameComponents();
				// The last name component becomes the leaf name.
				leafName = pathComps[pathComps.length - 1];
			}
			else {
				// An entry with neither a folder name nor an element identity gets no plugin.
				return null;
			}

			if (attributeMap.containsKey("TYPE")) {
				String elementType = (String) attributeMap.get("TYPE");
				//  special case
				if ( elementType != null && elementType.equals("MF_DOMAIN")) {
					// MF_DOMAIN entries are left out of the tree.
					return null;
				}
				String configVersion = (String) attributeMap.get("CONFIG_VERSION");
				String productVersion = (String) attributeMap.get("PRODUCT_VERSION");
				// MF_FILE entries become file element plugins whatever their version attributes.
				if (elementType != null && elementType.equals("MF_FILE")) {
					childPlugin = new FileElementPlugin(getPluginContext(), leafName, attributeMap);
				} 
				else if (configVersion != null || productVersion != null) {
					// Other typed elements need at least one version attribute for the factory
					// lookup. With neither, childPlugin stays null.
					IConfigPluginFactory cpf = getPluginContext().getConfigContext().getPluginFactory(elementType, configVersion, productVersion);
					if (cpf != null) {
						Helper.logDebugMessage("ConfigFolderPlugin::createChildPlugin(" + leafName  + " " + elementType + " c=" + configVersion + " p=" + productVersion + ")");
						childPlugin = cpf.createPlugin(getPluginContext(), leafName, productVersion, attributeMap);
					} 
					else {
						 // When no factory matches, the failure is reported and null is returned.
						 MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to lookup config factory for " + elementType + " c=" + configVersion + " p=" + productVersion, false);
					}
				}
			} 
            else if (isFolder) {
				// An untyped entry becomes a nested folder plugin only if it came from
				// _FOLDER_NAME. An untyped element identity yields null.
				childPlugin = new ConfigFolderPlugin(getPluginContext(), leafName, attributeMap);
			}
		} catch (Exception e) {
			// Exceptions are reported rather than thrown, so expand carries on with the next
			// child.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "ConfigFolderPlugin::createChildPlugin failed", e, false);
		}
		return childPlugin;
	}
	
    /**	
     *	Perform a file import operation
     *  Asks before overwriting an existing file
     *
     */
    public void doImportFile(AbstractGUIPlugin parentFolder, File srcFile, String targetPath) throws Exception {
        // Existence is checked first so that the user can be asked before anything is written.
        boolean pathExits = parentFolder.pathExists(targetPath);
        if (pathExits) {
            int answer = JOptionPane.showConfirmDialog(MgmtConsole.getMgmtConsole(), "The file " + targetPath + " already exists.  Do you want to overwrite the existing file?", "Verify File", JOptionPane.YES_NO_OPTION);
            // Any answer other than Yes, including closing the dialog, leaves the existing file
            // untouched.
            if (answer != JOptionPane.YES_OPTION) {
                return;
            }
        }

        Object tgtFileObj = null;

        JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
        MgmtConsole.getMgmtConsole().notifyMessage(MgmtConsole.getMgmtConsole(), 1, (pathExits ? "Overwriting " :  "Creating ") + targetPath + "...", (Throwable)null, false);
        try {
            
            IConfigServer cs = parentFolder.getPluginContext().getConfigContext().getConfigServer();
                                    
            String userName = parentFolder.getPluginContext().getConnectionInfo().getUserName();
            // With a source file its contents are imported from the absolute local path. With no
            // source file, ConfigHelper.createFile creates the file at the target path instead.
            if (srcFile != null) {
                ConfigHelper.importFile(cs, targetPath, srcFile.getAbsolutePath(), userName, true);
            }
            else {
                ConfigHelper.createFile(cs, targetPath, userName);
            }
            
        } finally {
            // Releasing in finally restores the cursor even when the server call throws.
            waitCursor.release();
        }
    }
        
	/**
	 *	Create and add a File Element
	 *  
	 */
	public void doAddFile(AbstractGUIPlugin parentFolder, File srcFile, String targetFileName) {
		
		JWaitCursor waitCursor = new JWaitCursor(MgmtConsole.getMgmtConsole());
		
		// Joins the folder path and file name into the full server path that doImportFile expects.
		String serverPath = buildFilePath(parentFolder.getPluginPath(), targetFileName);
		try {
            doImportFile(parentFolder, srcFile, serverPath);
		}	
        catch (Exception e2) {
			// Failures are reported here instead of thrown, which lets a forked call from addFile
			// end without an uncaught exception.
			MgmtConsole.getMgmtConsole().notifyMessage(4, "Failure importing " + serverPath, e2, true);
		}
        finally {
			waitCursor.release();
		}
	}

    /**
     *	buildFilePath
     */
    public String buildFilePath(String folderPath, String fileName) {
        StringBuffer fPath = new StringBuffer(folderPath);
        // "/cfg/files" and "/cfg/files/" both give "/cfg/files/a.txt" for "a.txt". An empty
        // folderPath makes charAt(-1) throw StringIndexOutOfBoundsException.
        if (fPath.charAt(fPath.length() - 1) != '/') {
            fPath.append('/');
        }
        fPath.append(fileName);
        return fPath.toString();
    }
	
	/**
	 *	Pastes the clipboard config element a fixed number of times
	 */
	class CreateInstanceAction extends BasicGuiAction {
		/**
		 * Number of pastes, also shown in the item label.
		 */
		int num;
		
		public CreateInstanceAction(int num) {
			super("sdf");
			// Replaces the action name with the count, for example "10 instances".
			putValue(Action.NAME, Integer.toString(num) + " instances");
			this.num = num;
		}
		
		public void actionPerformed(ActionEvent e) {
			for (int i=0; i<num; i++) {
				// Each iteration pastes the clipboard element into this folder separately.
				PasteSpecialAction.pasteConfigElement(ConfigFolderPlugin.this, true);
			}
		}
	}
    
    
}
