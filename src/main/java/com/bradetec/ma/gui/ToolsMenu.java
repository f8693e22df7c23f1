/*
 * Builds the console's Tools menu and the actions behind its entries. The menu is rebuilt from
 * scratch each time it opens. menuSelected gathers tool menu items from every open domain
 * workspace window, drops items whose action command has already appeared, and hands the rest to
 * buildMenu. buildMenu lays out the hardwired tools, the export submenu, the developer-only
 * entries, the gathered items and finally Preferences. The inner actions share the desktop pane
 * through getCurrentWorkspaceWindow, so both their enabled state and the domain they act on follow
 * the internal frame selected when they are queried or run. Export to a local file runs on a
 * separate thread, and directory repair runs through a worker behind a progress dialog.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicMenu;
import com.bradetec.ma.gui.util.JMADesktopPane;
import com.bradetec.ma.gui.util.JProgressDialog;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.ma.gui.util.SwingWorker;
import com.bradetec.ma.plugin.ClasspathToolInfo;
import com.bradetec.ma.plugin.ToolInfo;
import com.bradetec.mf.comm.InvokeTimeoutException;
import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mx.config.ConfigServerUtility;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.management.ObjectName;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;

final class ToolsMenu extends JBasicMenu
{
    /**
     * Tools listed first in every rebuild; the array is static, so all instances share it, and
     * each entry supplies its own menu item through getMenuItem.
     */
    private static final ToolInfo[] HARDWIRED_TOOLS =
    {
        new ClasspathToolInfo("&JMS Administered Objects",
                              "JMS Administered Objects Tool",
                              "com.bradetec.mq.gui.adminobjs.ExplorerClient"),
        new ClasspathToolInfo("&Certificate Manager",
                              "Certificate Manager Tool",
                              "com.bradetec.mq.gui.certificate.ExplorerClient"),
        new ClasspathToolInfo("JMS &Test Client",
                              "JMS Test Client Tool",
                              "com.bradetec.mq.gui.testclient.TestClient")
    };

    private PreferenceManager m_preferences;
    private JMADesktopPane m_desktop;

    /**
     * Created once in the constructor and re-added on every rebuild, so state they hold, such as
     * the remembered export path, survives each time the menu is rebuilt.
     */
    private BasicGuiAction m_prefAction;
    private BasicGuiAction m_exportLocalAction;
    private BasicGuiAction  m_exportRemoteAction;
    private BasicGuiAction m_repairAction;
    private BasicGuiAction m_typeManagerAction;

    ToolsMenu(PreferenceManager preferences, MouseListener mouseListener, JMADesktopPane desktop)
    {
        super(new ToolsAction());

        m_preferences = preferences;
        m_desktop = desktop;

        m_prefAction          = new ToolPrefsAction();
        m_exportLocalAction   = new ToolExportDSAction(true);
        m_exportRemoteAction  = new ToolExportDSAction(false);
        m_repairAction        = new ToolRepairDSAction();
        m_typeManagerAction   = new ToolTypeManagerAction();

        setMouseListener(mouseListener);

        // Builds the initial menu with no workspace-specific items; menuSelected replaces it each
        // time the menu opens.
        buildMenu(null);
    }

    /**
     * Returns the same instance that sits in the menu, so any other control bound to it shares its
     * enabled state and label.
     */
    public Action getPrefAction()
    {
        return m_prefAction;
    }

    /**
     * Runs before the superclass handling each time the menu opens, so the entries reflect the
     * windows open at that moment. Example: windows A and B both offer commands X and Y, and B
     * also offers Z. A adds X and Y. From B only Z is new, so the result is X, Y, a separator,
     * then Z.
     */
    public void menuSelected(MenuEvent ev)
    {
        // Build list of menu items.
        ArrayList result = new ArrayList();

        JInternalFrame[] frames = m_desktop.getAllFrames();
        for (int frameIndex = 0; frameIndex < frames.length; frameIndex += 1)
        {
            // Frames of any other type contribute nothing.
            if (frames[frameIndex] instanceof IDomainWorkspaceWindow)
            {
                // Build list of items *not* already in global list and
                // add the new item if its menu items *aren't* already 
                // in the global menu item list.

                ArrayList newItems = new ArrayList();
                IDomainWorkspaceWindow dws = (IDomainWorkspaceWindow) frames[frameIndex];
                JComponent[] tools = dws.getContext().getLibrary().getToolsMenuItems();

                for (int toolIndex = 0; toolIndex < tools.length; toolIndex += 1)
                {
                    // Each candidate is checked only against items taken from earlier windows, not
                    // against other items from the same window.
                    if (! alreadyInList(result, tools[toolIndex]))
                    {
                        newItems.add(tools[toolIndex]);
                    }
                }

                // A window whose items all duplicate earlier ones adds neither items nor a
                // separator.
                if (newItems.size() > 0)
                {
                    if (result.size() > 0)
                    {
                        // Place one separator between sets of unique items.
                        result.add(new JSeparator());
                    }

                    for (int itemIndex = 0; itemIndex < newItems.size(); itemIndex += 1)
                    {
                        result.add((JComponent)newItems.get(itemIndex));
                    }
                }
            }
        }

        // Rebuild menu.
        buildMenu((JComponent[])result.toArray(new JComponent[result.size()]));

        super.menuSelected(ev);  // Superclass called
    }

    /**
     * Returns true when a JMenuItem already in the list has the same action command as the given
     * component. Components that are not JMenuItems, such as separators, never match, so they are
     * never reported as duplicates.
     */
    private boolean alreadyInList(ArrayList list, JComponent component)
    {
        for (Iterator i = list.iterator(); i.hasNext(); /* NOP */)
        {
            JComponent listItem = (JComponent)i.next();
            if (! (component instanceof JMenuItem) || ! (listItem instanceof JMenuItem))
            {
                continue;
            }

            JMenuItem mi1 = (JMenuItem)component;
            JMenuItem mi2 = (JMenuItem)listItem;
            if (mi1 == null)
            {
                continue;
            }

            if (mi1.getActionCommand().equals(mi2.getActionCommand()))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Clears and repopulates the whole menu. A null or empty array leaves out the custom section
     * and the separator before it. The order is: hardwired tools, export submenu, repair and type
     * manager in developer mode, custom items, separator, Preferences.
     */
    private void buildMenu(JComponent[] menuItems)
    {
        removeAll();

        // Hardwired tools
        for (int i = 0; i < HARDWIRED_TOOLS.length; i += 1)
        {
            add(HARDWIRED_TOOLS[i].getMenuItem());
        }

        // The submenu carries its own action, which is enabled only while a domain window is
        // selected; remote export is listed before local.
        JBasicMenu sub = new JBasicMenu(new ToolExportAction());
        sub.add(m_exportRemoteAction);
        sub.add(m_exportLocalAction);
        add(sub);

        // The repair and type manager entries appear only when the console runs in developer mode.
        if (MgmtConsole.DEVELOPER_MODE)
        {
            add(m_repairAction);
            add(m_typeManagerAction);
        }

        // Add custom tools, if any
        if (getItemCount() > 0)
        {
            // Custom items get a separator of their own, setting them apart from the built-in
            // entries above.
            if (menuItems != null && menuItems.length > 0)
            {
                addSeparator();
                for (int i = 0; i < menuItems.length; i += 1)
                {
                    add(menuItems[i]);
                }
            }
            // Separates Preferences from everything above it.
            addSeparator();
        }

        // Preferences
        add(m_prefAction);
    }


    /**
     * Opens a new preferences dialog on every invocation, editing the PreferenceManager given to
     * the menu.
     */
    class ToolPrefsAction extends BasicGuiAction
    {
        public ToolPrefsAction()
        {
            super("tool.prefs");
        }

        public void actionPerformed(ActionEvent ev)
        {
            JPreferencesDialog prefs =
                 new JPreferencesDialog(MgmtConsole.getMgmtConsole(),
                                        m_preferences);
            prefs.setVisible(true);
        }
    }

    /**
     * Base for the actions that work on the selected domain workspace window.
     */
    abstract class ToolAction extends BasicGuiAction
    {
        public ToolAction(String resource)
        {
            super(resource);
        }

        public ToolAction(String resource, Action action)
        {
            super(resource, action);
        }

        /**
         * Returns the desktop's selected frame when it is a domain workspace window, otherwise
         * null. Any exception while asking the desktop also becomes null, so callers only need a
         * null check.
         */
        protected IDomainWorkspaceWindow getCurrentWorkspaceWindow()
        {
            IDomainWorkspaceWindow currentWindow = null;

            try
            {
                Object window = m_desktop.getSelectedFrame();
                if (window instanceof IDomainWorkspaceWindow)
                {
                    currentWindow = (IDomainWorkspaceWindow)window;
                }
            }
            catch (Exception e) 
            {
                currentWindow = null;
            }

            return currentWindow;

        }
    }

    class ToolExportAction extends ToolAction
    {
        public ToolExportAction()
        {
            super("tool.exportDS");
        }

        /**
         * Computed on each query rather than stored, so the submenu is enabled only while a domain
         * workspace window is selected.
         */
        public boolean isEnabled()
        {
            return getCurrentWorkspaceWindow() != null;
        }
    }

    class ToolExportDSAction extends ToolAction
    {
        /**
         * Last path chosen for a local export, offered again as the suggested file next time; null
         * until this action instance first runs a local export.
         */
        private String m_exportPath = null;
        /**
         * Chooses between writing an XML file on this machine and asking the directory service to
         * produce its own dump.
         */
        private boolean m_local;
        
        public ToolExportDSAction(boolean local)
        {
            super(local ? "tool.exportDS.local" : "tool.exportDS.remote");
            m_local = local;
        }
        
        public boolean isEnabled()
        {
            return getCurrentWorkspaceWindow() != null;
        }
        
        public void actionPerformed(ActionEvent ev)
        {
            if (m_local)
            {
                exportLocal();
            }
            else
            {
                exportRemote();
            }
        }
        
        /**
         * Asks for a target file. If the user approves, the export starts on a new thread, so the
         * event thread is not held while the directory is fetched and written.
         */
        private void exportLocal()
        {
            JFileChooser chooser = new JCheckedFileChooser();
            
            chooser.setDialogTitle("Export Directory Service Configuration");

            // On first use the suggested name is built from the selected domain: domain sales
            // gives dump.sales.xml, a path relative to the working directory.
            if (m_exportPath == null)
            {
                DomainConnectionModel info;
                info = getCurrentWorkspaceWindow().getContext().getConnectionInfo();
                String domain = info.getDomainName();
                StringBuffer sb = new StringBuffer();
                sb.append("dump.").append(domain).append(".xml");
                m_exportPath = sb.toString();
            }
            // A failure to preselect the file is only reported; the dialog still opens.
            try {
                chooser.setSelectedFile(new File(m_exportPath));
            } catch (Exception e) {
                MgmtConsole.displayMessage(4, e.toString(), true);
            }
            if (chooser.showSaveDialog(MgmtConsole.getMgmtConsole()) == JFileChooser.APPROVE_OPTION)
            {
                // Stored so the next local export from this action suggests the same file.
                m_exportPath = chooser.getSelectedFile().getPath();
                
                new Thread(new Runnable() {         

                    public void run()
                    {
                        // exportConfig looks up the selected window again when the thread runs, so
                        // it exports the domain selected at that moment.
                        exportConfig(m_exportPath);
                    }
                }).start();
            } 
        }
        
        /**
         * Runs on the calling thread and passes no path, because the directory service produces
         * the dump itself. Every failure, including one to reach the service, is reported as the
         * same message.
         */
        private void exportRemote()
        {
            IDomainWorkspaceWindow dws = getCurrentWorkspaceWindow();
            if (dws == null)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                       "Can't export configuration if no domain selected!", true);
                return;
            }
            
            try
            {
                DomainConnectionModel info;
                info = dws.getContext().getConnectionInfo();
                IDirectoryAdminService das = (IDirectoryAdminService)info.getDirectoryService();

                das.dumpContentsToXML();
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                       "Failed to export directory service configuration.", e, true);
            }
        }
        
        /**
         * Fetches the whole directory from the root as an XML string and writes it to fileName. It
         * retries only after an invoke timeout, and only when the user supplies a new timeout. Any
         * other failure, including an empty result, is reported once and ends the loop.
         */
        private void exportConfig(String fileName)
        {
            IDomainWorkspaceWindow dws = getCurrentWorkspaceWindow();
            if (dws == null)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                       "Can't export configuration if no domain selected!", true);
                return;
            }
            
            boolean retry = true;
            DomainConnectionModel info = 
                        dws.getContext().getConnectionInfo();
            // When an MBean server connection exists, the export goes through it so that a timeout
            // can be applied; otherwise the directory service is called directly, without one.
            JMSConnectorClient envelope = 
                        (JMSConnectorClient) info.getMBeanServer();
            
            // timeout is four times longer for this invoke
            int timeout = info.getTimeout() * 1000 * 4;
            // The timeout is in milliseconds, starting at four times the connection timeout in
            // seconds: 30 gives 120000 ms. Each pass makes one attempt. The loop ends on success,
            // on any non-timeout failure, or when the user declines a new timeout.
            while (retry)
            {
                try
                {
                    String result = null;

                    // Built inside the try, so a malformed service name is reported by the general
                    // handler and does not escape the method.
                    ObjectName name = new ObjectName(info.getDirectoryServiceName());

                    if (envelope != null)
                    {
                        result = (String) envelope.invoke(name, 
                                                          "exportDirectoryToXML",  
                                                          new Object[] {"/"}, 
                                                          new String[] {String.class.getName()}, 
                                                          timeout);
                    }
                    else
                    {
                        IDirectoryAdminService das = (IDirectoryAdminService)info.getDirectoryService();
                        result = das.exportDirectoryToXML("/");
                    }

                    if (result != null)
                    {
                        // FileWriter uses the platform default charset and truncates an existing
                        // file; the overwrite was already confirmed in the chooser.
                        FileWriter fw = new FileWriter(fileName);
                        fw.write(result);
                        fw.flush();
                        fw.close();
                        retry = false;
                    }
                    else
                    {
                        // A null result counts as a failure and goes to the general handler below,
                        // so no file is written.
                        throw new Exception("Directory Service has nothing to export!");
                    }
                }
                catch (InvokeTimeoutException e)
                {
                    // Offers the current timeout in seconds as the default value, for example 120
                    // for 120000 ms.
                    String newTimeoutStr =(String)JOptionPane.showInputDialog(
                                MgmtConsole.getMgmtConsole(),
                                "Failed to export directory service configuration.\n" +
                                "Timeout waiting for response.\n\n" +
                                "To retry please enter a new timeout (in seconds):",
                                "Attention",
                                JOptionPane.ERROR_MESSAGE,
                                null,
                                null,
                                Integer.toString(timeout/1000));
                    // Cancelling the prompt or leaving it blank ends the loop without writing a
                    // file.
                    if (newTimeoutStr != null && newTimeoutStr.trim().length() != 0)
                    {
                        try
                        {
                            // The reply is read as whole seconds: entering 200 sets 200000 ms for
                            // the next attempt. Entering 0 or a negative number falls back to four
                            // times the connection timeout instead of using a non-positive value.
                            timeout = Integer.parseInt(newTimeoutStr.trim()) * 1000;
                            if (timeout <= 0)
                                timeout = info.getTimeout() * 1000 * 4;
                        }
                        catch (NumberFormatException nfe)
                        {
                            // Text that is not a whole number is reported and ends the retry loop.
                            MgmtConsole.getMgmtConsole().notifyMessage(4,
                                    "Failed to export directory service configuration.\n" +
                                    "Invalid timeout!", 
                                    e, true);
                            retry = false;
                        }
                    }
                    else
                    {
                        retry = false;
                    }
                }
                catch (Exception e)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4,
                           "Failed to export directory service configuration.", e, true);
                    retry = false;
                }
            }
        }
    }

    /**
     * File chooser that asks for confirmation before approving a file that already exists.
     */
    class JCheckedFileChooser extends JFileChooser
    {
        /**
         * Any answer but Yes, including No, Cancel or closing the prompt, returns without
         * approving, which leaves the chooser open for another choice.
         */
        public void approveSelection()
        {
            File f = getSelectedFile();
            
            if (f != null && f.exists())
            {
                int ret = JOptionPane.showConfirmDialog(this,
                        "The file " + f.getName() +
                        " already exists. Do you want to replace the existing file?", "Attention",
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (ret != JOptionPane.YES_OPTION)
                    return;
            }
            super.approveSelection();
        }

    }
    
    class ToolRepairDSAction extends ToolAction
    {
        public ToolRepairDSAction()
        {
            super("tool.repairDS");
        }

        public boolean isEnabled()
        {
            return getCurrentWorkspaceWindow() != null;
        }

        /**
         * Shows a progress dialog driven by a RepairDSWorker for the selected domain. Any failure
         * while setting it up is reported rather than propagated.
         */
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                IDomainWorkspaceWindow dws = getCurrentWorkspaceWindow();
                JProgressDialog pd = new JProgressDialog(MgmtConsole.getMgmtConsole(), "Repair Directory Service", true);
                pd.setContent(new JLabel("Please wait..."));
                // The worker receives the dialog so that finished can hide and dispose it.
                pd.setWorker(new RepairDSWorker(dws.getContext().getConnectionInfo(), pd));
                pd.setVisible(true);
            }    
            catch (Exception e)        {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                          "Failed to repair directory service.", e, true);
            }
        }
    }
    
    /**
     * Runs the dangling bean reference repair through a ConfigServerUtility connected to the
     * domain's directory service. construct does the work and finished reports on the outcome.
     */
    class RepairDSWorker extends SwingWorker
    {
        JProgressDialog m_dialog;
        DomainConnectionModel m_model;
        ConfigServerUtility m_csu;
        /**
         * Set by interrupt so that finished skips reporting and disconnects instead.
         */
        boolean m_cancelled = false;
        
        public RepairDSWorker(DomainConnectionModel model, JProgressDialog dialog)
        {
            m_model = model;
            m_dialog = dialog;
        }

        /**
         * Returns the connected utility on success or the Throwable that was caught, so finished
         * can tell the outcomes apart by type. Catching Throwable routes errors as well as
         * exceptions there.
         */
        public Object construct()
        {
            Object ret = null;

            // Created before the try, so disconnect has an instance even when connect fails.
            m_csu = new ConfigServerUtility();
            
            try
            {
                m_csu.connect(m_model.getDirectoryService(), false);
                m_csu.repairDanglingBeanReferences();
                ret = m_csu; 
            }
            catch (Throwable t)
            {
                ret = t;
            }
            
            return ret;
        }

        public void finished()
        {
            // The wait cursor is released in the finally block, so it is restored on every exit,
            // including the early returns.
            JWaitCursor pc = new JWaitCursor(MgmtConsole.getMgmtConsole());
            
            try
            {
                // this will hide the progress dialog
                if (m_dialog != null)
                {
                    m_dialog.setVisible(false);
                }
                
                // On cancel the result is ignored; the finally block still disposes the dialog.
                if (m_cancelled)
                {
                    disconnect();
                    return;
                }
                
                Object result = getValue();
                // A null value reports nothing and leaves the utility as it is.
                if (result == null)
                {
                    return;
                }
                
                // an error occurred
                if (result instanceof Throwable)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4,
                            "Failed to repair Directory Service", (Throwable)result, true);
                    disconnect();
                }
                else if (! m_cancelled)
                {
                }
            }
            finally
            {
                if (m_dialog != null)
                {
                    m_dialog.dispose();
                }
                
                pc.release();
            }
        }
        
        /**
         * Records the cancel for finished, then lets the superclass interrupt the work.
         */
        public void interrupt()
        {
            m_cancelled = true;
            super.interrupt();
        }
        
        /**
         * Disconnects the utility and clears the field. A failure is reported but not rethrown,
         * and in that case the field stays set.
         */
        public void disconnect()
        {
            try
            {
                m_csu.disconnect();
                m_csu = null;
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                        "Failed to disconnect " + e.getMessage(), e, false);
            }

        }
    }

    class ToolTypeManagerAction extends ToolAction
    {
        public ToolTypeManagerAction()
        {
            super("tool.typeManager");
        }

        public boolean isEnabled()
        {
            return getCurrentWorkspaceWindow() != null;
        }

        /**
         * Opens the type manager dialog on the selected domain's directory service. Any exception
         * on the way is reported under the title Type Manager.
         */
        public void actionPerformed(ActionEvent ev)
        {
            try
            {
                IDomainWorkspaceWindow dws = getCurrentWorkspaceWindow();
                IDirectoryAdminService das = (IDirectoryAdminService)dws.getContext().getConnectionInfo().getDirectoryService();
                JTypeManagerDialog manager = new JTypeManagerDialog(MgmtConsole.getMgmtConsole(), das);
                manager.setVisible(true);
            }
            catch (Exception e)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                          "Type Manager", e, true);
            }
        }
    }

    /**
     * Action for the Tools menu itself, passed to the superclass constructor.
     */
    static class ToolsAction extends BasicGuiAction
    {
        public ToolsAction()
        {
            super("tool");
        }
    }

}
