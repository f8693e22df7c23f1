/*
 * Shows part of a container's or the central log in a read-only text area inside an internal
 * frame, with a toolbar, a popup menu, a position slider and a hidden find bar. maInitialize
 * builds the actions and components and then does the first load through setLogText. setLogText
 * reads an extract that starts at the slider value from either the component plugin or the agent
 * manager proxy, and sets the slider maximum to the reported file size. The search methods work
 * only on the text currently loaded and use the caret as their cursor. The refresh and clear
 * actions reload through setLogText, and the clear actions first reset the slider to zero.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.PreferenceManager;
import com.bradetec.ma.gui.action.RuntimeClearLogAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.BasicResourceAction;
import com.bradetec.ma.gui.util.JMAInternalFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.mgmtapi.runtime.IAgentManagerProxy;

import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.management.openmbean.CompositeData;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import modelobjects.layout.PartitionLayout;

/**
 * @description Displays the log file for the selected container
 */
public class ViewLogInternalFrame extends JMAInternalFrame {
	
    private JScrollPane viewLogScrollpanel = null;
    private JTextArea   logTextArea    	   = null;
    private JToolBar	logToolBar 		   = null;
    private AbstractRuntimePlugin plugin = null;
    /**
     * Number of characters requested for each load, passed as the length argument to the log
     * extract call.
     */
    private long readLength;
    private long maxBuffer;
    private Action copyAction = null;
    private Action findAction = null;
    private Action findAgainAction = null;
    private FindToolBar   findToolBar   	= null;
    private BasicResourceAction clearLogAction   	= null;
    private LogViewerSlider rangeSlider = null;
    private PreferenceManager p_manager = null;
    private RefreshAction refreshAction = null;
	
	public static final String KB = " Kbytes";
	/**
	 * Preferences section that holds the readLength and maxBuffer values read in the constructor.
	 */
	public static final String LOG_PREFERENCES = "preferences.log";
	/**
	 * Total log size from the most recent load, or -1 after a load found the container in a state
	 * other than 3.
	 */
	private int logFileSize = 0;

	/**
	 * Create a new ViewLogInternalFrame
	 * 
	 * @param plugin the runtime plugin that fired the action to 
	 * 		  create this log viewer
	 * 
	 *
	 * @see IRuntimePlugin
	 */
	public ViewLogInternalFrame(AbstractRuntimePlugin plugin) {
		super("viewlog");
		
		this.plugin = plugin;
		
		String pluginPath = null;
		
		StringBuffer buf = new StringBuffer();
		buf.append(ResourceManager.getString(this.getClass(), "iframe.viewlog.title"));
		// The central-log plugin gets a fixed subtitle; any other plugin adds its path, but only
		// when the path is non-blank.
		if(plugin instanceof RuntimeDomainFolderPlugin)
		{
			buf.append(" - ");
			buf.append(ResourceManager.getString(this.getClass(), "iframe.viewcentrallog.title"));
		}
		else
		{
			if (plugin != null)
				pluginPath = plugin.getPluginPath();
			if (pluginPath != null && pluginPath.trim().length()>0) 
				buf.append(" - ").append(pluginPath);
		}

		setTitle(buf.toString());

		setFrameIcon(ResourceManager.getIcon(this.getClass(), "Application18"));
		p_manager = PreferenceManager.getInstance();

		// The stored preference strings are parsed with new Long, so a stored value that is not a
		// number throws NumberFormatException here. Without a stored value the defaults are 204800
		// and 512000.
		readLength = (new Long(p_manager.getString(LOG_PREFERENCES,
										"readLength", 
										String.valueOf(204800)))).longValue();
		
		maxBuffer = (new Long(p_manager.getString(LOG_PREFERENCES,
															"maxBuffer", 
															String.valueOf(512000)))).longValue();
	}
	
	/**
	 * Get the Plugin Name
	 * @return String The Plugin Name
	 */
	public String getPluginName() {
		return plugin.getPluginName();
	}

	/**
	 * Get the readLength
	 * @return long The readLength
	 */
	public long getReadLength() {
		return readLength;
	}

	/**
	 * Set the readLength.
	 * @param readLength The readLength to set
	 */
	public void setReadLength(long readLength) {
		this.readLength = readLength;
	}

	/**
	 * Get the maxBuffer
	 * @return long The maxBuffer
	 */
	public long getMaxBuffer() {
		return maxBuffer;
	}
	/**
	 * Set the maxBuffer.
	 * @param maxBuffer The maxBuffer to set
	 */
	public void setMaxBuffer(long maxBuffer) {
		this.maxBuffer = maxBuffer;
	}

	/**
	 * Method setLogText.
	 * Set the text of the TextArea with a portion of the log file starting
	 * at the slider position
	 * Set the size of the logfile
	 * @param length The length of the string to read from the logfile
	 * 
	 */
	public void setLogText(long length) {
		
		// For component plugins, any state other than 3 replaces the text with an offline notice
		// and returns early, which leaves the slider maximum and the find counters as they were.
		if(plugin instanceof ComponentPlugin) {
			if(plugin.getState().getState() != 3) {
				logTextArea.setText("<Container might be offline.>");
				logFileSize = -1;
				return;
			}
		}
		
		// The slider value is the start offset of the extract. For example, a value of 1000 with a
		// length of 204800 asks for the slice that begins at 1000.
		long start = rangeSlider.getValue();
		
		if(plugin instanceof ComponentPlugin) {
			
			// The plugin answers with CompositeData that holds the extract under LogExtract and
			// the total size as a Long under LogFileSize.
			CompositeData status = (CompositeData) plugin.invokeAction("getLogExtractAndLogFileSize", 
					new Object[] {new Long(start),new Long(length)} , 
					new String[] {Long.class.getName(), Long.class.getName()});
			
			logTextArea.setText((String)status.get("LogExtract"));
			// The long size is narrowed to int for the slider, so sizes above Integer.MAX_VALUE
			// wrap.
			logFileSize = (int) ((Long)status.get("LogFileSize")).longValue();
		}
		else {
			IAgentManagerProxy agentMgr = plugin.getPluginContext().getConnectionInfo().getAgentManager();
			//get the subset of the log file we want
			logTextArea.setText(agentMgr.getLogExtract(new Long(start), new Long(length)));
			logFileSize = (int) agentMgr.getLogFileSize().longValue();
		}
		
		//set the size of the logfile
		rangeSlider.setMaximum(logFileSize);
		findToolBar.resetCounters();
		// Focus is requested on a later event-queue turn, after the current text update has been
		// processed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				logTextArea.requestFocus();
			}
		});
	}
	
	public int getLogFileSize() {
		return this.logFileSize;
	}
	
	/**
	 * Copy is enabled only while some text is selected. The popup calls this each time just before
	 * it opens.
	 */
	public void disableCopyAction() {
		if(logTextArea.getSelectedText() == null)
			copyAction.setEnabled( false);
		else
			copyAction.setEnabled(true);
	}
	
	/**
	 * Depends on clearLogAction and refreshAction already being set, which maInitialize does
	 * before it calls this.
	 */
	private JToolBar createToolBar() {

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(clearLogAction);
		toolBar.add(refreshAction);
		toolBar.addSeparator();
		toolBar.add(createFindAction());
		toolBar.add(createFindAgainAction());
		toolBar.addSeparator();

		PreferencesAction preferencesAction = new PreferencesAction(this);
		
		toolBar.add(preferencesAction);
		return toolBar;
	}
	
	public Action createCopyAction() {
		// Reuses the text area's built-in copy action and only adds a Ctrl+C accelerator and a
		// label. Any RuntimeException is printed and the action is still returned.
		copyAction = logTextArea.getActionMap().get("copy-to-clipboard");
		KeyStroke copyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_C,InputEvent.CTRL_MASK);
    
		try {
			copyAction.putValue(Action.ACCELERATOR_KEY, copyStroke);
			copyAction.putValue(Action.NAME, "Copy");
		} catch(RuntimeException re) {
			re.printStackTrace();
		}
		
		return copyAction;
	}
	
	public Action createSelectAllAction() {
		Action selectAllAction = logTextArea.getActionMap().get("select-all");
		selectAllAction.putValue( Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_A,InputEvent.CTRL_MASK));
		selectAllAction.putValue( Action.NAME, "Select All");
		selectAllAction.setEnabled(true);
		return selectAllAction;
	}
	

	/**
	 * Method createFindAction.
	 * @return Action
	 */
	public Action createFindAction() {
		//NEVER TRANSLATE THIS STRING
		findAction = new BasicGuiAction("ContainerPlugin.viewlog.find") {
			public void actionPerformed(ActionEvent e) {
				findToolBar.setVisible(true);
				findToolBar.setFocus();
			}
		};
		findAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_F));
		KeyStroke findStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F,InputEvent.CTRL_MASK);
		findAction.putValue(Action.ACCELERATOR_KEY, findStroke);

		// WHEN_IN_FOCUSED_WINDOW makes Ctrl+F work while any component in the window has focus,
		// not only the text area.
		logTextArea.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(findStroke, findAction);
		logTextArea.getActionMap().put("findAction", findAction);

		return findAction;
	}

	/**
	 * Method createFindAgainAction.
	 * @return Action
	 */
	public Action createFindAgainAction() {
		//NEVER TRANSLATE THIS STRING
		findAgainAction = new BasicGuiAction("ContainerPlugin.viewlog.findagain") {
			public void actionPerformed(ActionEvent e) {
				findToolBar.setVisible(true);
				findToolBar.setFocus();
				searchNext();
			}
		};
		findAgainAction.putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_G));
		KeyStroke findStroke = KeyStroke.getKeyStroke(KeyEvent.VK_G,InputEvent.CTRL_MASK);
		findAgainAction.putValue(Action.ACCELERATOR_KEY, findStroke);

		logTextArea.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(findStroke, findAgainAction);
		logTextArea.getActionMap().put("findAgainAction", findAgainAction);

		return findAgainAction;
	}

	/**
	 * Method searchString.
	 * @return int
	 * If found, return 0, otherwise return -1
	 */
	public int searchString(){
		
		String searchString = findToolBar.getFindString();
		boolean matchCase = findToolBar.getMatchCase();

		int index = -1;
		
		//make sure the text selection is visible
		logTextArea.getCaret().setSelectionVisible(true);

		if (matchCase)
			index = logTextArea.getText().indexOf(searchString);
		else
			index =	logTextArea.getText().toLowerCase().indexOf(searchString.toLowerCase());
		
		if (index != -1) {
			logTextArea.select(index,index+searchString.length());
			
			return 0;
		} 
		else {
			logTextArea.getCaret().setSelectionVisible(false);
		}
		return -1;
	}
	
	/**
	 * Method searchNext.
	 * @return int
	 */
	public int searchNext(){
		
		String searchString = findToolBar.getFindString();
		boolean matchCase = findToolBar.getMatchCase();
		
		int index = -1;
		
		//set your startingPoint at the end of the current selection
		int startingPoint = logTextArea.getCaretPosition();
		
		if (matchCase)
			index = logTextArea.getText().indexOf(searchString, startingPoint);
		else
			index =	logTextArea.getText().toLowerCase().indexOf(searchString.toLowerCase(), startingPoint);
		
		if (index != -1) {
			logTextArea.select(index,index+searchString.length());
			logTextArea.getCaret().setSelectionVisible(true);
		} 
		return index;
	}
	
	/**
	 * Method searchPrevious.
	 * @return int
	 */
	public int searchPrevious(){

		String searchString = findToolBar.getFindString();
		boolean matchCase = findToolBar.getMatchCase();
		
		int index = -1;
		
		int startingPoint = logTextArea.getCaretPosition();
		// The caret sits at the end of the current selection, so this is where that selection
		// would start if it equals the search string.
		int moveStartingPointBack = startingPoint - searchString.length();
		String selection = "";
		
		if (matchCase) {
			//if the previous selection text already equals searchString
			//say find previous again, move about before the previous 
			//selection starting point
			if (moveStartingPointBack >= 0) {
				selection = logTextArea.getText().substring(moveStartingPointBack,startingPoint);
				if (selection.equals(searchString))
					startingPoint = moveStartingPointBack - 1;
			}
			index = logTextArea.getText().lastIndexOf(searchString, startingPoint);
		}
		else {
			if (moveStartingPointBack >= 0) {
				selection = logTextArea.getText().substring(moveStartingPointBack,startingPoint);
				if (selection.equalsIgnoreCase(searchString))
					startingPoint = moveStartingPointBack - 1;
			}
			index = logTextArea.getText().toLowerCase().lastIndexOf(searchString.toLowerCase(), startingPoint);
		}
		
		if (index != -1) {
			logTextArea.select(index,index+searchString.length());
			logTextArea.getCaret().setSelectionVisible(true);
		} 
		return index;
	}
	
	/**
	 * Method getSelectedText.
	 * Return the user-selected text from the logTextArea
	 * @return String
	 */
	public String getSelectedText() {
		if (logTextArea.getSelectedText() != null)
			return logTextArea.getSelectedText(); 
		return "";
	}

	public PreferenceManager getP_manager() {
		return p_manager;
	}


	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.JMAInternalFrame#maCleanup()
	 */
	protected void maCleanup() {
	}


	/* (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.JMAInternalFrame#maInitialize()
	 */
	protected void maInitialize() {
		
		Container cp = getContentPane();
		
		
		// The layout spec lists four entries, one for each child added below, in this order:
		// toolbar, scroll pane, slider and find bar.
		PartitionLayout layout = new PartitionLayout(true, "p,r,p,p",0);
		

		cp.setLayout(layout);
		
		// Chooses the clear action by plugin type, because the central log is cleared through
		// RuntimeClearLogAction while container logs use the runtime action defined below.
		if(plugin instanceof RuntimeDomainFolderPlugin)
			clearLogAction = new CentralLogClearLogAction(plugin);
		else
			clearLogAction = new ClearLogAction(plugin);
		
		clearLogAction.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK));
		
		refreshAction = new RefreshAction(plugin); 
		
		logTextArea   = new JTextArea();
		
		logTextArea.setEditable(false);
		// The listener builds the popup at once, and the popup calls createCopyAction and reads
		// clearLogAction and refreshAction, so those must exist before this line.
		logTextArea.addMouseListener(new ReadOnlyListener(this));
		logTextArea.setMargin( new Insets( 5,5,5,5 ) );
		// Binds Ctrl+L and F5 for the whole window, matching the accelerators shown on the
		// actions.
		logTextArea.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(KeyStroke.getKeyStroke(KeyEvent.VK_L,InputEvent.CTRL_MASK), clearLogAction);
		logTextArea.getInputMap( JComponent.WHEN_IN_FOCUSED_WINDOW ).put(KeyStroke.getKeyStroke("F5"), refreshAction);
		
		logToolBar = createToolBar();

		cp.add(logToolBar);
		viewLogScrollpanel = new JScrollPane(logTextArea);
		rangeSlider = new LogViewerSlider(this);
		rangeSlider.setToolTipText("Drag the slider to extract log from a different position");
		findToolBar = new FindToolBar(this);
		findToolBar.setVisible(false);
		
		// The first load needs rangeSlider and findToolBar, so it must follow their creation.
		// Calling setLogText before maInitialize fails on null fields.
		setLogText(getReadLength());
		cp.add(viewLogScrollpanel); 
		cp.add(rangeSlider);
		cp.add(findToolBar);
		
	}
	
	//this class listens for popup trigger events on the text area
	class ReadOnlyListener extends MouseAdapter  {
		/**
		 * The constructor ignores its frame argument, so this field stays null.
		 */
		ViewLogInternalFrame frame = null;
		ViewLogPopUpMenu popup = null;

		//just initialize some stuff for the popup
		public ReadOnlyListener(ViewLogInternalFrame frame) {
			popup = new ViewLogPopUpMenu();
		}

		/**
		 * Both press and release are checked because which mouse event counts as a popup trigger
		 * depends on the platform.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			if (e.isPopupTrigger()) 
				popup.show(e.getComponent(), e.getX(), e.getY());
		}
	}

	//Popup menu class
	class ViewLogPopUpMenu extends JPopupMenu {
		
		/**
		 * Each menu entry that comes from a create method makes a new action and rebinds its key.
		 * Clear and refresh share the frame's instances.
		 */
		public ViewLogPopUpMenu() {
			this.add(createCopyAction());
			this.add(createSelectAllAction());
			this.addSeparator();
			this.add(clearLogAction);
			this.add(refreshAction);
			this.addSeparator();
			this.add(createFindAction());
			this.add(createFindAgainAction());
			this.addSeparator();
			this.add(new PreferencesAction(ViewLogInternalFrame.this));
			addPopupMenuListener(new PopupListener());
		}
	
		class PopupListener implements PopupMenuListener {
			public void popupMenuWillBecomeVisible(PopupMenuEvent ev) {
				disableCopyAction();
			}
			public void popupMenuWillBecomeInvisible(PopupMenuEvent ev) {
			}
			public void popupMenuCanceled(PopupMenuEvent ev) {
			}
		}
	}

	/**
	 * @description This action reloads the log text from the current
	 * slider position.
	 */
	class RefreshAction extends BasicGuiAction {
		/**
		 * The plugin argument is not used. The action only reloads readLength characters from the
		 * current slider position.
		 */
		public RefreshAction(IRuntimePlugin plugin) {
			//NEVER TRANSLATE THIS STRING
			super("ContainerPlugin.viewlog.refresh");
			putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke("F5"));
		}
		
		//set the log text
		public void actionPerformed(ActionEvent e) {
			setLogText(getReadLength()); 
		}
	}
	
	class CentralLogClearLogAction extends RuntimeClearLogAction {
		
		public CentralLogClearLogAction(AbstractRuntimePlugin plugin) {
			super(plugin);
		}
		
		/**
		 * After the clear, the calling thread sleeps for 100 ms before reloading from offset 0,
		 * using the size from the previous load as the length. If the sleep is interrupted, the
		 * reload is skipped.
		 */
		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			try
			{	
				// wait for log file to be updated
				Thread.sleep(100);
				rangeSlider.setValue(0);
				setLogText(getLogFileSize());
			}
			catch (InterruptedException e2) {}
		}
	}

	/**
	 * @description This action clears the log and updates the slider and
	 * the TextArea.
	 */
	class ClearLogAction extends RuntimeAction {
		/**
		 * Shadows the frame's plugin field and is typed as IRuntimePlugin so it can read the state
		 * through getAttributes.
		 */
		IRuntimePlugin plugin = null;
		public ClearLogAction(IRuntimePlugin plugin) {
			//NEVER TRANSLATE THIS STRING
			super(plugin, "ContainerPlugin.viewlog.clearlog", "clearLogFile",
					"Are you sure you want to clear the container log file?");
			this.plugin = plugin;
		}
		
		//set the log text
		public void actionPerformed(ActionEvent e) {
			// Any state other than 3 shows the offline notice and skips the clear entirely.
			if(plugin.getAttributes().getState().getState() != 3) {
				logTextArea.setText("<Container might be offline.>");
				logFileSize = -1;
				return;
			}
			super.actionPerformed(e);
			try
			{	
				// wait for log file to be updated
				Thread.sleep(100);
				// Moves the slider back to the start and reloads, using the size from the previous
				// load as the length. An interrupted sleep skips this reload.
				rangeSlider.setValue(0);
				setLogText(getLogFileSize());
			}
			catch (InterruptedException e2) {}
		}
		
	}
}
