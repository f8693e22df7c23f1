package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.domain.JDomainConnectionDialog;
import com.bradetec.ma.gui.messagelog.JMessageInternalFrame;
import com.bradetec.ma.gui.messagelog.MessageTableModel;
import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedJScrollPane;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JMADesktopPane;
import com.bradetec.ma.gui.util.JMADialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JMAStatusBar;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.JProgressDialog;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IFilePlugin;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.ma.plugin.PluginContext;
import com.bradetec.mf.comm.InvokeTimeoutCommsException;
import com.bradetec.mf.comm.InvokeTimeoutException;
import com.bradetec.mf.common.MFException;
import com.bradetec.mf.common.MFProxyException;
import com.bradetec.mf.common.MFRuntimeException;
import com.bradetec.mf.common.security.ManagementPermissionDeniedException;
import com.bradetec.mf.mgmtapi.runtime.ProxyRuntimeException;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.util.Date;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.management.RuntimeErrorException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.model.ModelPropagationException;
import modelobjects.framework.model.ModelValidationException;

public class MgmtConsole extends JMAFrame implements IApplication {
	
    // developer mode is used to allow developers to quickly 
    // launch the app via the workspace window
    static public final boolean DEVELOPER_MODE =
        System.getProperty("developer", "false").equalsIgnoreCase("true");

    // Use localclasses property to load the plugin classes
    // from local classes directory
    static public final boolean LOCAL_CLASSES = System.getProperty(
        "localclasses", "false").equalsIgnoreCase(
        "true");

    static public final boolean FLUSH_PREFS = System.getProperty(
        "flushprefs", "false").equalsIgnoreCase(
    "true");

    // loglevel property overrides the default level of INFO
    static public final Level LOG_LEVEL = getLogLevel(System.getProperty("loglevel"), Level.INFO);

    static public final int CLIP_ACTION_CUT = 0;
    static public final int CLIP_ACTION_COPY = 1;
    
    
    // log-to-file flag, set through resetLogToFile
    private static boolean m_logToFile = false;
    
	// console clipboard data
	private int m_clipAction;
    private Object m_clipObject;

    // maintain general groups of workspace windows per domain
	private JMADesktopPane m_desktopPane;
	
	private ToolBar m_toolbar;
	private JMAStatusBar m_statusbar;

	private MessageTableModel m_messageModel;
	JMessageInternalFrame m_messageWindow;
	private MouseHandler m_mouseHandler;

	ViewMenu m_viewMenu;
	private EditMenu m_editMenu;

	private PreferenceManager m_prefManager;

	private ApplicationListenerSupport m_appListenerSupport = new ApplicationListenerSupport();

	private static MgmtConsole m_gui = null;

    protected IPluginContext m_context;

    // Appended to notices whose full details are kept in the message viewer.
	protected static final String SEE_MSGVIEWER_MESSAGE = "\nSee the Message Viewer for details and trace information about this notice.";

    public static final DataFlavor fileFlavor = new DataFlavor(IFilePlugin.class, "Sonic File Object");
    public static final DataFlavor configFlavor = new DataFlavor(IConfigPlugin.class, "Sonic Configuration Object");


    /**
     *  Returns the shared console, creating it on first use.
     */
    public static MgmtConsole getMgmtConsole() {
        // Lazy creation is not synchronized; it assumes the first call comes from one thread,
        // normally main.
        if (m_gui == null) {
            m_gui = new MgmtConsole();
        }

        return m_gui;
    }

    public static boolean isInitialized() {
    	return m_gui != null;
    }

    private static Level getLogLevel(String logLevelString, Level defaultLevel) {
        Level preferredLevel = defaultLevel;

        try {
            // A missing or unknown level name (a null string gives an exception too) is ignored
            // and the default is kept; parsing is case-insensitive, so "fine" works as FINE.
            preferredLevel = Level.parse(logLevelString.toUpperCase());
        } catch (Exception ignore) {
        }

        return preferredLevel;
    }

    public static void resetLogToFile(boolean m_logToFile) {
        MgmtConsole.m_logToFile = m_logToFile;
    }

    public static boolean isLogToFileReset() {
        return m_logToFile;
    }

    public WorkspaceWindow getSelectedWorkspaceWindow() {
        if (getDesktopPane().getSelectedFrame() != null
                && getDesktopPane().getSelectedFrame() instanceof WorkspaceWindow) {
            return (WorkspaceWindow) getDesktopPane().getSelectedFrame();
        }
        return null;
    }
    
    
    /**
	 * Constructor.
	 */
	public MgmtConsole() {
		super("console");
		
        if (DEVELOPER_MODE)
        {
            setTitle(getTitle() + " - DEVELOPER");
        }
        
		// create message viewer objects
		m_messageModel = new MessageTableModel();
		Helper.getLogger().setLevel(LOG_LEVEL);

		// The DebugMessageHandler will only be activated if we're in DEVELOPER_MODE.
		// Raw logging information from the SMC logger will only be sent to the VM console if
		// we're in this mode.
		//
		if (DEVELOPER_MODE)
		{
			// In developer mode records stop going to the parent handlers, so they print once
			// through the debug handler instead of twice.
			Helper.getLogger().setUseParentHandlers(false);
    		Helper.getLogger().addHandler(new DebugMessageHandler(this));
		}

		// The SMCMessageHandler is how user messages get logged. Stuff the SMC wants to present
		// to the user as log info goes through this handler.
		//
		Helper.getLogger().addHandler(new SMCMessageHandler(this));

        Helper.logInfoMessage("Sonic Management Console started.");

        // Set before the rest of construction so displayMessage calls made while building the UI
        // already route to this console.
        m_gui = this;

		setImageIcon((ImageIcon)ResourceManager.getIcon(this.getClass(), "Application"));

		// preferences
		m_prefManager = PreferenceManager.getInstance();
		
		// Preferences are reset before the menus read them, so the view settings below start from
		// the defaults.
		if (FLUSH_PREFS)
		{
		    System.out.println("Reset the user preferences in the preference manager");
		    m_prefManager.resetUserPreferences();
		}

		// create the desktop pane first because it is used elsewhere
		m_desktopPane = new JMADesktopPane();

		// create a mouse handler for menu-related actions
		m_mouseHandler = new MouseHandler(this);

		// create the menu bar *after* creating the desktop pane
		setJMenuBar(initMenuBar());
		m_toolbar = new ToolBar();
		m_statusbar = new JMAStatusBar(null);

		getContentPane().add(m_toolbar, BorderLayout.NORTH);
		getContentPane().add(m_statusbar, BorderLayout.SOUTH);

		JScrollPane scrollPane = new ExtendedJScrollPane(m_desktopPane);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		// set up status bar and tool bar based on user preferences
		showStatusBar(m_viewMenu.getShowStatus());
		showToolBar(m_viewMenu.getShowToolBar());

        // prevent the loading of domain jar files from the domain hive
        IdentityOnlyConfigBean.setEnabled(true);
	}

	/*
	 * (non-Javadoc)
	 * @see com.bradetec.ma.gui.util.JMAFrame#canClose()
	 */
	public boolean canClose() {

        // Developer mode exits without asking.
        if (DEVELOPER_MODE)
            return true;

		int resp = showConfirmDialog("Are you sure you want to exit the Sonic Management Console?",
										"Exit Application",
										JOptionPane.QUESTION_MESSAGE,
										JOptionPane.YES_NO_OPTION);

		return (resp == JOptionPane.YES_OPTION);
	}

	public void connectToDefaultDomain() {
		DomainConnectionModel connModel = new DomainConnectionModel(m_prefManager);
        connectToDomain(connModel);
	}

	/**
	 * Open the dialog that allows the user to add connection information
	 * @param connModel the connection model, this can be null which means the connection
	 * is obtained from the preferences object.
	 */
	public void connectToDomain(DomainConnectionModel connModel) {

		// get locaton of connection information
		if (connModel == null) {
			connModel = new DomainConnectionModel(m_prefManager);
		}

		JDomainConnectionDialog dialog = new JDomainConnectionDialog(this);
		dialog.pack();

		try {
            dialog.editInstance((IPlugin) null, connModel, true);
            dialog.setVisible(true);
        } catch (Exception ex) {
            notifyMessage(4, "Error in the connect dialog.", ex, true);
        }

		// -1 means the dialog was cancelled
		if(dialog.getCloseCommand() != JMADialog.CLOSE_CANCEL) {
			DomainConnectionModel connModel2 = (DomainConnectionModel)dialog.getModel();

			// save the connection information when it is updated
			connModel2.saveToPrefs(m_prefManager);

			// attempt to connect
			JProgressDialog progDialog = new JProgressDialog(this, "Connecting...", true);
			progDialog.setContent(createConnectingPanel(connModel2));
			// Type 1 shows the notice on the status bar and in the viewer without a dialog.
			getMgmtConsole().notifyMessage(1,
						"Connecting to " + connModel2.getDomainDescription(), false);
			progDialog.setWorker(new ConnectWorker(this, connModel2, progDialog));
			progDialog.setVisible(true);
		}

		dialog.dispose();
	}

	/**
	 * Create the panel that is displayed in the progress dialog while the
	 * connection attempt to the management domain takes place.
	 *
	 * @param connModel   The connection model.
	 * @return JPanel   The panel that will be placed in the progress dialog.
	 */
    private JPanel createConnectingPanel(DomainConnectionModel connModel) {
		JPartitionPanel conPanel = new JPartitionPanel(false, "p,r", null);
		String conNameLabel		= ResourceManager.getString(this.getClass(), "dialog.domain.general.connection_name.label");
		String domainNameLabel	= ResourceManager.getString(this.getClass(), "dialog.domain.general.domain_name.label");
		String urlLabel			= ResourceManager.getString(this.getClass(), "dialog.domain.general.connection_url.label");

		conPanel.addRow(conNameLabel,	new JLabel(connModel.getConnectionName()));
		conPanel.addRow(domainNameLabel, new JLabel(connModel.getDomainName()));
		conPanel.addRow(urlLabel,		new JLabel(connModel.getUrl()));

		JLabel iconLabel = new JLabel(
			"",
			ResourceManager.getIcon(this.getClass(), "Connect"),
			SwingConstants.CENTER);

		iconLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

		JPanel conInfo = new JPartitionPanel(false, "p,r", "");
		conInfo.add(iconLabel);
		conInfo.add(conPanel);

		return conInfo;
	}

    protected void maInitialize()
    {
    }
    
    // call cleanup on the desktop pane, which cleans up its internal windows
	protected void maCleanup()
	{
		if (m_desktopPane != null)
		    m_desktopPane.maCleanup();
	}


    public void launchWorkspaceWindow(IPluginContext context)
    {

        this.m_context = context;

        try
        {
            // create the new WorkspaceWindow
            String connectionName = context.getConnectionInfo().getDomainDescription();
            WorkspaceWindow wsWindow = new WorkspaceWindow(connectionName, context);

            showInternalFrame(wsWindow, true);
        }
        catch (Exception ex)
        {
            notifyMessage(4, ex.toString(), true);
        }
    }

    public void disconnect()
    {
        // get current workspace window
        JInternalFrame releventFrame = m_desktopPane.getSelectedFrame();

        if (releventFrame != null)
        {
            if (releventFrame instanceof WorkspaceWindow)
            {
                // Only workspace windows are disposed; with another frame selected, such as the
                // message log, nothing is disconnected.
                releventFrame.dispose(); // disconnect is accomplished by dispose of workspace window
            }
        }

    }

	/**
	 * Add an internal frame to the desktop and set its visibility.
	 * @param frame
	 * @param visible
	 */
	public void showInternalFrame(JInternalFrame frame, boolean visible) {
        getDesktopPane().add(frame);
        frame.setVisible(visible);
	}

	public ToolBar getToolBar()
	{
	    return m_toolbar;
	}

	private JMenuBar initMenuBar() {
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(new ActionMenu(m_prefManager, m_mouseHandler));
		m_editMenu = new EditMenu(m_mouseHandler);
		menuBar.add(m_editMenu);
		m_viewMenu = new ViewMenu(m_prefManager, m_mouseHandler);
		menuBar.add(m_viewMenu);
		menuBar.add(new ToolsMenu(m_prefManager, m_mouseHandler, m_desktopPane));
		JMenu windowMenu = m_desktopPane.getInternalFramesMenu();
		windowMenu.setMnemonic('W');
		menuBar.add(windowMenu);
		menuBar.add(new HelpMenu(m_mouseHandler));
		return menuBar;
	}

	public JMADesktopPane getDesktopPane() {
		return m_desktopPane;
	}

	public JMAStatusBar getStatusBar() {
		return m_statusbar;
	}

	public void showStatusBar(boolean visible) {
		getStatusBar().setVisible(visible);
		invalidate();
		validate();
	}

	public void showToolBar(boolean visible) {
		getToolBar().setVisible(visible);
		invalidate();
		validate();
	}

    public static class StatusStopAction extends BasicGuiAction {
		public StatusStopAction(Action wrappedAction) {
			super("statusbar.stop", wrappedAction);
		}
	}

	static class JCancelThreadButton extends JButton {
        private final MgmtConsole console;

        public JCancelThreadButton(MgmtConsole console, Action action) {
            super(new StatusStopAction(action));
            this.console = console;
            setMargin(new Insets(1, 1, 1, 1));
        }

		/**
		 * Null text keeps the button icon-only whatever text the wrapped action supplies.
		 */
		public String getText() {
			return null;
		}
	}

    private static class JMAOptionPane extends JOptionPane {
        public JMAOptionPane(String message, int messageType, int optionType) {
            super(message,messageType,optionType);
        }

        public static int showConfirmDialog(Component parentComponent,
                                     Object message, String title,
                                     int optionType, int messageType) throws HeadlessException {

            JOptionPane pane = new JMAOptionPane(message.toString(),messageType,optionType);
            JDialog dialog = pane.createDialog(parentComponent, title);

            pane.selectInitialValue();

            // this is a total hack. try to move the size up to something that will work.
            Dimension dims = dialog.getPreferredSize();
            // If the preferred size comes out tiny, a 400 by 100 size gives the layout room before
            // the real preferred size is measured again below.
            if (dims.width < 50 || dims.height < 50)
                dialog.setSize(400,100);
            dialog.validate();

            // resize to fit the text, since JOptionPane doesn't do it right
            dims = dialog.getPreferredSize();
            // Eight extra pixels each way keep the measured text from being clipped by the dialog
            // border.
            dialog.setSize(dims.width+8,dims.height+8);

            dialog.show();
            Object selectedValue = pane.getValue();
            dialog.dispose();

            // A closed window gives null and an unexpected value gives a non-Integer; both map to
            // -1, as JOptionPane reports a close.
            if(selectedValue == null)
                return JOptionPane.CLOSED_OPTION;
            if(selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return JOptionPane.CLOSED_OPTION;
        }

        // minor hack to hardcode a larger message size
        public int getMaxCharactersPerLineCount()
        {
            // Lines wrap at 60 characters instead of the JOptionPane default, so long notices form
            // wider and fewer lines.
            return 60;
        }
    }


	/*
	 * ConnectWorker connects to the domain asynchronously to keep the UI responsive.
	 */
	static class ConnectWorker extends SwingWorker {
		JProgressDialog m_dialog;
		DomainConnectionModel m_model;
		IPluginContext m_context;
		boolean m_cancelled;

        final MgmtConsole console;

		/**
		 * Allocate the connect worker object.
		 */
		public ConnectWorker(MgmtConsole console, DomainConnectionModel connModel, JProgressDialog dialog) {
            this.console = console;
            m_cancelled = false;
			m_model = connModel;
			m_dialog = dialog;
		}

		/**
		 * Creates the plugin context; returns it on success or the failure otherwise.
		 */
		public Object construct() {
            Object result = null;

            m_context = new PluginContext(m_model);

			try {
                m_context.create();
                result = m_context;
			} catch (Throwable ex) {
				result = ex;
			}
			return result;
		}

		/**
		 * Connection has completed either successfully or unsuccessfully.
		 * This method is invoked after the construct() method is finished.
		 * It creates a workspace window on the main window.
		 */
		public void finished() {
            // Show a wait icon till MgmtConsole prepares & finishes connection to the domain
            JWaitCursor waitCursor;
            waitCursor = new JWaitCursor(console);
            try
            {
                // let the connect dialog disappear
                if (m_dialog != null)
                    m_dialog.setVisible(false);

                // A user cancel skips any result and only disconnects; interrupt already posted
                // the cancel notice.
                if (m_cancelled) {
                    disconnectConnection();
					return;
				}

                // A null value means construct produced nothing to report, so the dialog is still
                // cleaned up in finally but no message is posted.
                if(getValue() == null )
                    return;

                // Disabled before the outcome is handled so a late cancel cannot interrupt a
                // worker that has already finished.
                m_dialog.getCancelButton().setEnabled(false);

                if (getValue() instanceof Throwable) {
                    Throwable ex = (Throwable)getValue();
                    MgmtConsole.getMgmtConsole().notifyMessage(4,
	                        "Failed to connect to " + m_context.getConnectionInfo().getDomainDescription(),
	                        new Exception(
	                                "Could not establish a connection on the specified URL(s).\r\n" +
	                                ex.getMessage(), ex),
	                            true);
                    //We still have the session open here...need to close it.
                    disconnectConnection();

                } else if(m_cancelled == false) {

                    // launch the workspace window later on the Swing event thread
                    SwingUtilities.invokeLater(
                       new Runnable()
                       {
                           public void run()
                           {
                               console.launchWorkspaceWindow(m_context);
                               MgmtConsole.getMgmtConsole().notifyMessage(1,
                                  "Successfully connected to " + m_context.getConnectionInfo().getDomainDescription(), false);

                           }
                       }
                    );
                    // Launching is queued on the Swing thread, so showInternalFrame and the status bar
                    // updates happen on the event thread.

                }
            }
            finally
            {
                // clean up the connect dialog
                if (m_dialog != null) {
                    m_dialog.setWorker(null);
                    m_dialog.dispose();
                    m_dialog = null;
                }
                waitCursor.release();
            }
		}

		public void interrupt() {
			m_cancelled = true;
            // The context is destroyed before the thread is interrupted so a blocked connect
            // attempt can give up.
            m_context.destroy();
			MgmtConsole.getMgmtConsole().notifyMessage(2,
                        "Connection attempt to " + m_context.getConnectionInfo().getDomainDescription() + " cancelled by user", false);
			super.interrupt();
		}

		private void disconnectConnection()
        {
              try
              {
                  m_model.disconnect();
              }
              catch (Exception e)
              {
                  MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to disconnect " +
                      e.getMessage(), e, false);
              }
        }
	}

	// This is the mouse handler attached to menu's etc.
	// It is used to change the status bar's informative text
	// depending upon what the mouse is over.
	static class MouseHandler extends MouseAdapter {

        private final MgmtConsole console;

        MouseHandler(MgmtConsole console) {
            this.console = console;
        }

        public void mouseEntered(MouseEvent e) {
			if (e.getSource() instanceof AbstractButton) {
				AbstractButton button = (AbstractButton)e.getSource();
				Action action = button.getAction();
				if (action != null) {
					if (!(button instanceof JMenu)) {
						String longDesc = (String) action.getValue("LongDescription");

                        // A null long description clears the status bar as the pointer moves onto
                        // the button; menus themselves are skipped.
                        console.getStatusBar().showStatusMessage(longDesc);
					}
				}
			}
		}
	}

	/**
	 * @param visible
	 */
	public void showMessageLog(boolean visible) {
		if (visible) {
			if (m_messageWindow == null) {
				m_messageWindow = new JMessageInternalFrame(m_messageModel);
				m_messageWindow.addInternalFrameListener(new InternalFrameAdapter() {
					public void internalFrameClosing(InternalFrameEvent e) {
						// The reference is dropped on close so the next showMessageLog builds a
						// fresh frame, and the view menu toggle is unchecked to match.
						m_messageWindow = null;
						BasicAction messageAction = (BasicAction) m_viewMenu.getMessageLogAction();
						messageAction.setSelected(false);

					}
				});

			}

			showInternalFrame(m_messageWindow, visible);

		} else {
			if (m_messageWindow != null) {
				m_messageWindow.dispose();
				m_messageWindow = null;
			}
		}
	}

	public JMessageInternalFrame getMessageLog() {
		return m_messageWindow;
	}

	public String showInputDialog(String message, String title) {
		return JOptionPane.showInputDialog(this,
											message,
											title,
											JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Use the console as parent for message box
	 */
	public int showConfirmDialog(String message, String title, int messageType, int optionType) {
		return showConfirmDialog(this, message, title, messageType, optionType);
	}

    public int showConfirmDialog(Component parentContainer, String message, String title, int messageType, int optionType) {
        return JMAOptionPane.showConfirmDialog(parentContainer, message, title, optionType, messageType);
    }

    public static void displayMessage(int messageType, String message, boolean notify)
    {
        displayMessage(messageType, message, null, notify);
    }

	/**
	 * Notify the user of a message through the console, if there is one.
	 */
    public static void displayMessage(int messageType, String message, Throwable exception, boolean notify)
	{
            displayMessage(null, messageType, message, exception, notify);
	}

    /**
     * Notify the user of a message.
     * Without a parent the message goes to the console when it exists;
     * otherwise it is shown in a plain message dialog.
     */
    public static void displayMessage(Component parent, int messageType, String message, Throwable exception, boolean notify)
    {

        // Messages go to the dialog path when a parent is given or the console does not yet exist,
        // e.g. look-and-feel errors in main before construction.
        if (parent == null && m_gui != null)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(messageType,
                    message,
                    exception,
                    notify);
        }
        else
        {
            String msg = "";
            if(message != null && message.length() > 0)
            {
                msg += (message + " ");
            }
            if(exception != null)
            {
                msg += exception.toString();
            }
            JOptionPane.showMessageDialog(parent, msg);
        }
    }

	public void notifyMessage(int messageType, String message, boolean notify)
	{
        notifyMessage(messageType, message, null, notify);
	}

    /*
	 * (non-Javadoc)
	 * @see com.bradetec.ma.gui.IApplication#notifyMessage(int, java.lang.String, java.lang.Throwable, boolean)
	 */
	public void notifyMessage(int messageType, String message, Throwable exception, boolean notify) {
		notifyMessage(this, messageType, message, exception, notify);
	}

    public void notifyMessage(Component parent, int messageType, String message, Throwable exception, boolean notify) {

    	if (m_messageModel != null) {

    		int dialogMessageType = -1;

    		DisplayMessage linkedExceptionMessage = null;

            // check if we want to find additional info
    		if (notify) {

    			//If there is an exception associated with the message parameter
    			// then use that message as the message for the popup window instead
    			// of the default error message.  We will intelligently
    			// filter out duplicate messages as needed.
    			linkedExceptionMessage = getNotifyMessage(message, exception);

    			// A linked exception may raise or lower the severity, e.g. a permission-denied
    			// cause turns an error (4) into a warning (3), which changes the dialog icon and
    			// the viewer entry.
    			if (linkedExceptionMessage.messageType != DisplayMessage.NONE)
    				messageType = linkedExceptionMessage.messageType;

    		}

    		// find out what type of dialog to use
    		switch (messageType) {
    			case 0:
    			case 1:
    				// Types 0 and 1 have no dedicated icon, so -1 makes JOptionPane show a plain
    				// dialog when notify is set.
    				dialogMessageType = -1;
    				break;

    			case 2:
    				dialogMessageType = JOptionPane.INFORMATION_MESSAGE;
    				break;

    			case 3:
    				dialogMessageType = JOptionPane.WARNING_MESSAGE;
    				break;

    			case 4:
    				dialogMessageType = JOptionPane.ERROR_MESSAGE;
    				break;
			}

            // type 0 messages are not added to the message viewer
    		if (messageType != 0) {
    			// The raw caller message and exception are logged, not the friendlier text built
    			// for the dialog, so the viewer keeps the full trace.
    			m_messageModel.addMessage(messageType, null, message, exception);
    		}

    		// types 0 and 1 are also shown on the status bar
    		if((messageType == 1) ||
    		   (messageType == 0)) {
                m_statusbar.showStatusMessage(message);
    		}

    		// if notify then display a dialog
    		if (notify) {
        		// linkedExceptionMessage is non-null here because it was always assigned in the
        		// earlier notify branch; the two notify checks must stay paired.
        		showConfirmDialog(parent,
                        linkedExceptionMessage.messageString,
        						"Attention",
        						dialogMessageType,
        						JOptionPane.DEFAULT_OPTION);

				// Clear Status Message Panel after JOption Dialog appears
				m_statusbar.showStatusMessage(null);
    		}
    	}
    }

	private DisplayMessage getNotifyMessage(String message, Throwable exception) {
		DisplayMessage returnMessage;

		if (exception == null)
			return new DisplayMessage(message);

		// Because of timing issues, we do want to do the logging here.  This way it shows
		// in order the last error message that the user saw above the exception trace.
		String debugMsg = message == null ? "(no message)" : message;
        if (DEVELOPER_MODE) Helper.logDebugMessage(debugMsg + ", trace follows...");

		if (DEVELOPER_MODE) printExceptionInfo(exception);

		// Starts from the exception's own text; the branches below replace it with friendlier
		// wording for known management exceptions.
		returnMessage = new DisplayMessage(exception.getMessage());

        // setup hints for specific management exceptions
        if (exception instanceof ManagementPermissionDeniedException) {
            String msg = ManagementSecurityUtils.getErrorMessageFor((ManagementPermissionDeniedException)exception);
            msg += SEE_MSGVIEWER_MESSAGE;
            // Returned at once so the security text is not prefixed with the caller's message;
            // type 3 shows it as a warning.
            return new DisplayMessage(msg, 3);
        }
        else if (exception instanceof InvokeTimeoutCommsException) {
            returnMessage = new DisplayMessage(
                "This connection is no longer active. Try reconnecting.");
        } else if (exception instanceof InvokeTimeoutException) {
            returnMessage = new DisplayMessage(
                "A timeout occured before the latest operation completed.");
        } else if (exception instanceof ModelValidationException) {
            // the model validation exceptions have a uninformative message.
            // better to just print the underlying exception here, forget about
            // the validation nesting
            returnMessage = getLinkedExceptionMessage(exception);
        } else if (exception instanceof ConfigServiceException) {
            // get linked exception specific information
            returnMessage = getLinkedExceptionMessage(exception);
        } else if (exception instanceof ViewValueConversionException) {
            // Null here forces the fallback below to show only the caller's message, hiding the
            // conversion exception's text from the dialog.
            returnMessage = null;
        }
        // The exception that was passed had no info
        else if (returnMessage.messageString == null) {
			returnMessage = getLinkedExceptionMessage(exception);
        }

		// Whenever nothing useful came from the exception, the caller's message is shown
		// unchanged, with no viewer hint appended.
		if (returnMessage == null || returnMessage.messageString == null)
			returnMessage = new DisplayMessage(message);
		else if (message != null && !message.equals("") && !message.equals(returnMessage.messageString)) {
			// The message has content.  Let's prefix this to the exception message.
			returnMessage.prepend(message + '\n');
            returnMessage.append(SEE_MSGVIEWER_MESSAGE);
		}

		return returnMessage;
	}

    /**
     *This method extracts useful information from an exception. If extraneous
     * information (warnings, validation errors) exist at one exception level, the nested
     * exceptions are checked for relevant information.
     */
    private static DisplayMessage getLinkedExceptionMessage(Throwable exception) {

        // Recursion follows each wrapper down to the first level that carries a message; a wrapper
        // without a cause or target ends with null from the next call.
        if (exception != null) {
            // IllegalArgumentException
            if (exception instanceof IllegalArgumentException) {
                // check for linked exception (chainable)
                Throwable linkedEx = exception.getCause();
                if (linkedEx == null) {
                    // Null tells the caller to fall back to its own message, because an
                    // IllegalArgumentException's text is not treated as useful here.
                    return null;
                }
                return getLinkedExceptionMessage(linkedEx);
            }
            // ModelValidationException
            else if (exception instanceof ModelValidationException &&
                ((ModelValidationException)exception).getNestedException() != null) {
                // check for nested exception
                return getLinkedExceptionMessage(((ModelValidationException)exception).getNestedException());
            }
            // ModelPropagationException
            else if (exception instanceof ModelPropagationException &&
                ((ModelPropagationException)exception).getNestedException() != null) {
                // check for linked exception
                return getLinkedExceptionMessage(((ModelPropagationException)exception).getNestedException());
            }
            // ManagementPermissionDeniedException
            else if (exception instanceof ManagementPermissionDeniedException) {
                String msg = ManagementSecurityUtils.getErrorMessageFor((ManagementPermissionDeniedException)exception);
                DisplayMessage disp = new DisplayMessage(msg, 3);
                disp.append(SEE_MSGVIEWER_MESSAGE);
                // Marks the text final so later prepend and append calls in getNotifyMessage leave
                // the security message as it is.
                disp.isComplete = true;
                return disp;
            }
            // ConfigServiceException
            else if (exception instanceof ConfigServiceException &&
                ((ConfigServiceException)exception).getLinkedException() != null) {
                // check for linked exception
                return getLinkedExceptionMessage(((ConfigServiceException)exception).getLinkedException());
            }
            // Any other exception that has a message is considered 'useful'
            else if (exception.getMessage() != null) {
                return new DisplayMessage(exception.getMessage());
            }
            // MFException - special case for MFException if it has an interesting LinkedException,
            // but not a message. (The linked exception will also be expected to have a message)
            else if (exception instanceof MFException && ((MFException)exception).getLinkedException() != null) {
            	return getLinkedExceptionMessage(((MFException)exception).getLinkedException());
            }
            else if (exception instanceof MFRuntimeException && ((MFRuntimeException)exception).getLinkedException() != null) {
            	return getLinkedExceptionMessage(((MFRuntimeException)exception).getLinkedException());
            } else if (exception instanceof ReflectionException) {
                return getLinkedExceptionMessage(((ReflectionException)exception).getTargetException());
            } else if (exception instanceof MBeanException) {
                return getLinkedExceptionMessage(((MBeanException)exception).getTargetException());
            } else if (exception instanceof InvocationTargetException) {
                return getLinkedExceptionMessage(((InvocationTargetException)exception).getTargetException());
            } else if (exception instanceof RuntimeOperationsException) {
                return getLinkedExceptionMessage(((RuntimeOperationsException)exception).getTargetException());
            } else if (exception instanceof RuntimeMBeanException) {
                return getLinkedExceptionMessage(((RuntimeMBeanException)exception).getTargetException());
            } else if (exception instanceof RuntimeErrorException) {
                return getLinkedExceptionMessage(((RuntimeErrorException)exception).getTargetError());
            }
            else if (exception instanceof ProxyRuntimeException) {
                    return getLinkedExceptionMessage(((ProxyRuntimeException)exception).getTargetException());
            }
        } else {
            return null;
        }
        // couldn't find anything unique, fall back to the exception's own message
        return new DisplayMessage(exception.getMessage());
    }

    /**
     * This is a very thorough method used for debugging exceptions. It prints
     * out a complete stack trace for all the nested exceptions it can find.
     */
    public static void printExceptionInfo(Throwable exception) {
    	printExceptionInfo(exception, new PrintWriter(System.err), false);
    }

    public static void printExceptionInfo(Throwable exception, PrintWriter pw) {
        printExceptionInfo(exception, pw, false);
    }

    public static void printExceptionInfo(Throwable exception, PrintWriter pw, boolean showCausedBy) {

    	// The proxy wrapper itself is not printed; only its actual exception is, through the
    	// recursion below, to keep the trace free of a duplicate level.
    	if (exception instanceof MFProxyException &&
    			((MFProxyException)exception).getActualException() != null) {
    		// do nothing, the actual exception is printed below instead
    	}
    	else {
			// Locking on the writer keeps a whole trace together when several threads print to the
			// same writer.
			synchronized (pw) {
				// The Throwable should be non-null here, and if we did get a null, then
				// we should propogate this out for the caller to handle.  Printing out
				// a fact that we got a null here would just clutter the log.
				if (showCausedBy)
					pw.println("Caused by...");
		    	pw.println(exception);
		        StackTraceElement[] trace = exception.getStackTrace();
		        for (int i = 0; i < trace.length; i++)
		        	pw.println("\tat " + trace[i]);
                pw.flush();
			}
    	}

        // check for linked exception (chainable)
        if (exception instanceof ModelValidationException &&
            ((ModelValidationException)exception).getNestedException() != null) {

            printExceptionInfo(((ModelValidationException)exception).getNestedException(), pw, true);

        } else if (exception instanceof ModelPropagationException &&
            ((ModelPropagationException)exception).getNestedException() != null) {

            printExceptionInfo(((ModelPropagationException)exception).getNestedException(), pw, true);

        } else if (exception instanceof ConfigServiceException &&
                ((ConfigServiceException)exception).getLinkedException() != null) {

            printExceptionInfo(((ConfigServiceException)exception).getLinkedException(), pw, true);

    	} else if (exception instanceof MFProxyException &&
                ((MFProxyException)exception).getActualException() != null) {

            printExceptionInfo(((MFProxyException)exception).getActualException(), pw, true);

        } else if (exception instanceof MFException &&
                ((MFException)exception).getLinkedException() != null) {

            printExceptionInfo(((MFException)exception).getLinkedException(), pw, true);

        } else if (exception instanceof MFRuntimeException &&
                ((MFRuntimeException)exception).getLinkedException() != null) {

            printExceptionInfo(((MFRuntimeException)exception).getLinkedException(), pw, true);

        } else if (exception instanceof ReflectionException) {

            printExceptionInfo(((ReflectionException)exception).getTargetException(), pw, true);

        } else if (exception instanceof MBeanException) {

            printExceptionInfo(((MBeanException)exception).getTargetException(), pw, true);

        } else if (exception instanceof InvocationTargetException) {

            printExceptionInfo(((InvocationTargetException)exception).getTargetException(), pw, true);

        } else if (exception instanceof RuntimeOperationsException) {

            printExceptionInfo(((RuntimeOperationsException)exception).getTargetException(), pw, true);

        } else if (exception instanceof RuntimeMBeanException) {

            printExceptionInfo(((RuntimeMBeanException)exception).getTargetException(), pw, true);

        } else if (exception instanceof RuntimeErrorException) {

            printExceptionInfo(((RuntimeErrorException)exception).getTargetError(), pw, true);

        } else if (exception instanceof ProxyRuntimeException) {

        	printExceptionInfo(((ProxyRuntimeException)exception).getTargetException(), pw, true);

        } else if (exception instanceof Exception && ((Exception)exception).getCause() != null) {

        	printExceptionInfo(((Exception)exception).getCause(), pw, true);

        }
    }


	public void addApplicationListener(ApplicationListener listener) {
		m_appListenerSupport.addApplicationListener(listener);
	}

	public void removeApplicationListener(ApplicationListener listener) {
		m_appListenerSupport.removeApplicationListener(listener);
	}

	public void shutDown() throws ShutDownCancelledException {
		m_appListenerSupport.fireApplicationShuttingDown(this);

		setVisible(false);
		dispose();
	}

	public void lowOnMemory() {
		m_appListenerSupport.fireApplicationLowOnMemory(this);
	}

	/**
	 * @return int
	 */
	public int getClipboardAction() {
		return m_clipAction;
	}

	/**
	 * Return the clipboard object.
	 * @return Object
	 */
	public Object getClipboardObject() {
		return m_clipObject;
	}

	/**
	 * Set the clipboard to the action specified and the object specified.
	 * @param action The clipboard action
	 * @param obj The clipboard object.
	 */
	public void setClipboard(int action, Object obj) {
		m_clipAction = action;
		m_clipObject = obj;
	}

	/**
	 * Clear the clipboard object
	 */
	public void clearClipboard() {
		// Only the object is cleared; the last action is kept.
		setClipboard(getClipboardAction(), null);
	}

	/**
	 * Check if a data flavor is supported by the clipboard object
	 * @param flavour the flavor
	 * @return boolean True if the data flavor is supported otherwise False
	 */
	public boolean isClipboardDataFlavorSupported(DataFlavor flavour) {

		boolean dataFlavorSupported = false;

		Object obj = getClipboardObject();

		// An empty clipboard supports no flavor.
		if (obj == null)
			return dataFlavorSupported;

		if (flavour.equals(fileFlavor) && (obj instanceof IFilePlugin)) {
			dataFlavorSupported = true;
		}

		if (flavour.equals(configFlavor) && obj instanceof IConfigPlugin) {
			dataFlavorSupported = true;
		}

		return dataFlavorSupported;
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		// Every time the frame is shown the connect dialog opens, not only the first time.
		if (b)
			connectToDefaultDomain();
	}

	public static void main(String[] args) {
		try {
			String laf = getPreferredLookAndFeel();
			if (laf != null) {
				UIManager.setLookAndFeel(laf);
			}
			Object labelFont = UIManager.get("Label.font");
			UIManager.put("TextField.font", labelFont);
			UIManager.put("TextArea.font", labelFont);
			UIManager.put("TextFieldUI", "com.bradetec.ma.gui.plaf.EditTextFieldUI");
			UIManager.put("TextAreaUI", "com.bradetec.ma.gui.plaf.EditTextAreaUI");
			// Tooltips stay up for 20 seconds.
			ToolTipManager.sharedInstance().setDismissDelay(20000);
		} catch (Exception ex) {
			displayMessage(4, ex.toString(), true);
		}
		MgmtConsole console = getMgmtConsole();
		if (console != null) {
			console.setVisible(true);
		}
	}

	private static String getPreferredLookAndFeel() {
        // Only "windows" and "motif" are recognised; any other Laf value also leaves the look and
        // feel unchanged, and with no property the system look is used.
        String laf = null; // null leaves the current look and feel in place

        String propName = System.getProperty("Laf");
        if(propName != null)
        {
            if(propName.equals("windows"))
            {
                laf =  "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
            }
            else if (propName.equals("motif"))
            {
                laf =  "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            }
        }
        else
        {
            laf = UIManager.getSystemLookAndFeelClassName();
        }

        return laf;
	}

	private static class DisplayMessage
	{
		/**
		 * NONE means no type override, so notifyMessage keeps the caller's type.
		 */
		static int NONE = -1;

		String messageString;
		int messageType;
		private boolean isComplete;

		public DisplayMessage(String messageString)
		{
			this(messageString, NONE);
		}

		public DisplayMessage(String messageString, int messageType)
		{
			this.messageString = messageString;
			this.messageType = messageType;
		}

		public void prepend(String prefix)
		{
			if (!isComplete)
				messageString = prefix+ messageString;
		}

		public void append(String suffix)
		{
			if (!isComplete)
				messageString = messageString + suffix;
		}

		public String toString()
		{
			return messageString;
		}
	}

    public IPluginContext getPluginContext()
    {
        return m_context;
    }

    public ViewMenu getViewMenu()
    {
        return m_viewMenu;
    }

	public static class DebugMessageHandler extends ConsoleHandler {
        private final MgmtConsole console;

        public DebugMessageHandler(MgmtConsole console) {
            this.console = console;
            setFormatter(new DebugMessageFormatter(this));
    	}

    	public static class DebugMessageFormatter extends SimpleFormatter {
    		private Date date;
    		private DateFormat df;
    		private String lineSeparator;

            private final DebugMessageHandler handler;

            public DebugMessageFormatter(DebugMessageHandler handler) {
                this.handler = handler;
                date = new Date();
    	        df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    	        // Read once so each formatted record ends with the platform line separator instead
    	        // of a fixed newline.
    	        lineSeparator = System.getProperty("line.separator");
    	    }


    	    /**
    	     * Format the record.
    	     *
    	     * @param r the record to format
    	     */
    	    public synchronized String format(LogRecord r) {
    			// The formatter reuses one Date and one DateFormat across calls, which is why
    			// format is synchronized; without it two threads could stamp each other's times.
    			StringBuffer sb = new StringBuffer();
        		date.setTime(r.getMillis());
        		sb.append(df.format(date));
        		sb.append(" ").append(r.getLevel().getLocalizedName()).append(": ");
        		sb.append(formatMessage(r));
        		sb.append(lineSeparator);
    			return sb.toString();
    		}

        }
    }

	public static class SMCMessageHandler extends Handler {
        private final MgmtConsole console;

        public SMCMessageHandler(MgmtConsole console) {
    		this.console = console;
    		// INFO is the floor for user-visible messages no matter what LOG_LEVEL sets on the
    		// logger, so FINE records reach only the debug handler.
    		this.setLevel(Level.INFO);
    	}

    	/**
    	 * {@inheritDoc}
    	 */
    	public void publish(LogRecord record) {
    		if (isLoggable(record)) {
                // Every record that passes the level check becomes a console message, never a
                // dialog; notifyMessage then adds it to the message viewer and, for type 1, the
                // status bar.
                console.notifyMessage(getMessageLevel(record.getLevel()), record.getMessage(), record.getThrown(), false);
        	}
    	}

    	/**
    	 * {@inheritDoc}
    	 */
    	public void flush() {}

    	/**
    	 * {@inheritDoc}
    	 */
    	public void close() {}

    	// maps a log level to the console's message type
    	protected int getMessageLevel(Level logLevel)
    	{
    		// Levels below INFO (CONFIG, FINE and lower) fall through to type 1, so they reach the
    		// status bar as well as the message viewer; the comparison is by identity, so a parsed
    		// custom level equal in value to SEVERE would still map to 1.
    		int messageType = 1;

    		if (logLevel == Level.SEVERE)
    			messageType = 4;
    		else if (logLevel == Level.WARNING)
    			messageType = 3;
    		else if (logLevel == Level.INFO)
    			messageType = 2;

    		return messageType;
    	}
	}
}
