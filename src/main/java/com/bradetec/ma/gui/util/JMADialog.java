package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

//******************************************************************************

/**
 * Subclass of JDialog for use in SACC.
 */
public abstract class JMADialog extends JDialog implements WindowListener
{
    /**
     * Value recorded when the dialog is closed with the OK action; callers compare
     * getCloseCommand() against it.
     */
    public static final int CLOSE_OK     =  0;
    /**
     * Value recorded by the Cancel action, and also the starting value, so any close that is not
     * OK reads as a cancel.
     */
    public static final int CLOSE_CANCEL = -1;
	
    /**
     * The three default actions are created once per dialog, so getButtonActions() hands out the
     * same instances on every call.
     */
    private final BasicAction defaultOKAction =
        new OkAction("dialog.ok");
    private final BasicAction defaultCancelAction =
        new CancelAction("dialog.cancel");
    private final BasicAction defaultHelpAction =
        new HelpAction("dialog.help");

    /**
     * Stays null until setVisible() first runs and a button panel is built; the Escape handler
     * checks for this before looking up a button.
     */
    protected JButtonPanel m_buttonPanel;
    /**
     * Guards the one-time setup in setVisible() and tells windowClosed() whether there is a size
     * and position worth saving.
     */
    private boolean m_initialized = false;
    protected String m_name;
    // default close button to be closed
    protected int m_closeCommand = CLOSE_CANCEL;
    private String m_helpId;

    /**
     * Components which have the default keypress handler added.
     * The handler is removed when the dialog is closed.
     * At the moment this is just all components which are instances
     * of JComponent.
     */
    private List keyEventProviders = new ArrayList();

    /**
     * One adapter is shared by every component it is attached to, so removeKeyListener() with this
     * same instance detaches it everywhere.
     */
    private DefaultsKeyAdapter keyAdaptor =
        new DefaultsKeyAdapter(this);

    //**************************************************************************

    /**
     * Construct a new Dialog with the specified frame and name.
     * 
     * @param frame
     *            the frame to use as the parent
     * @param name
     *            the name that will be used as part of the resource name for
     *            setting the dialogs title. The title is then retrieved from
     *            'dialog.'+name+'.title'.
     */
    public JMADialog(JMAFrame frame, String name)
    {
        super(frame);
        // Both constructors go through here, so the title, close handling and modality are set the
        // same way whichever parent is used.
        initDialog(name);
    }

    /**
     * Construct a new Dialog with the specified dialog and name
     * 
     * @param dialog
     *            the dialog to use as the parent
     * @param name
     *            the name that will be used as part of the resource name for
     *            setting the dialogs title. The title is then retrieved from
     *            'dialog.'+name+'.title'.
     */
    public JMADialog(JMADialog dialog, String name)
    {
        super(dialog);
        initDialog(name);
    }

    /**
     * initialize the dialog
     */
    protected void initDialog(String name)
    {
        m_name = name;

        // A null or blank name gives the generic title instead of looking up a key such as
        // 'dialog. .title'.
        if ((m_name == null) || (m_name.trim().length() == 0))
        {
            setTitle(ResourceManager.getString(getClass(),
                    "JMADialog.unknownTitle"));
        }
        else
        {
            // For a name of "login" the title is read from the resource key 'dialog.login.title'.
            setTitle(ResourceManager.getString(getClass(), "dialog." + m_name
                    + ".title"));
        }

        // Must run before the dialog is shown, so the window close box goes through
        // windowClosing() and canClose() rather than closing straight away.
        internalInitialize();

        setModal(true); // MUST always be modal
    }

    //**************************************************************************

    /**
     * Returns the title key for this dialog. It is set via the name of the
     * dialog in the JMADialog constructor, and it is prepended with 'dialog.'
     * to produce both the real title and the help id keys.
     * 
     * @return The titleKey value
     */
    public String getTitleKey()
    {
        return m_name;
    }

    /**
     * sets the title key for this dialog.
     * 
     * @param titleKey
     *            characters that after the prefix 'dialog.' and the suffix
     *            '.title' can be looked up with the ResourceManager to get the
     *            real dialog title.
     */
    public void setTitleKey(String titleKey)
    {
        // Only the stored name changes; the title set in the constructor is left as it was. A help
        // id already cached by isHelpEnabled() is also kept.
        m_name = titleKey;
    }

    /**
     * Called when the object is ready to initialize itself after its settings
     * have been set.
     */
    protected abstract void maInitialize();

    /**
     * Called when the object is ready to cleanup but still has valid data to
     * access.
     */
    protected abstract void maCleanup();

    /**
     * Make the component visible when it becomes active. On the first call the
     * button panel is created, the subclass is initialized and the size and
     * position are restored; if no position was saved the dialog is placed
     * relative to its parent.
     * 
     * @param visible
     *            a boolean value used to specify if the dialog should be
     *            (true) or not be visible (false)
     *  
     */
    public void setVisible(boolean visible)
    {
        // Setup runs once only, on the first call, whether that call shows or hides the dialog.
        if (!m_initialized)
        {
            // create the default button panel
            Action[] buttonActions = getButtonActions();
            JPanel panel = null;
            // A subclass that returns null or an empty array from getButtonActions() gets no
            // button panel, and m_buttonPanel stays null.
            if ((buttonActions != null) && (buttonActions.length > 0))
            {
                panel = createButtonPanel(buttonActions);
            }

            if (panel != null)
            {
                // The panel goes into the SOUTH area of the content pane, so a subclass should put
                // its own content in another area.
                super.getContentPane().add(panel, BorderLayout.SOUTH);

                // A subclass may override createButtonPanel() to return some other JPanel; then no
                // default button is chosen.
                if (panel instanceof JButtonPanel)
                {
                    JButton button;
                    // try and use the standard OK button as the default if it
                    // is present
                    button = ((JButtonPanel) panel).getButton("dialog.ok");
                    // if that fails, try the Cancel button.
                    if (button == null)
                    {
                        button = ((JButtonPanel) panel).getButton("dialog.cancel");
                    }
                    // if both of those fail use the first button
                    if ((button == null) && (buttonActions != null)
                            && (buttonActions.length > 0))
                    {
                        // The first action's ACTION_COMMAND_KEY is used to find its button; if
                        // that action has no command key, no default button is set.
                        String value = (String) buttonActions[0]
                                .getValue(Action.ACTION_COMMAND_KEY);
                        button = ((JButtonPanel) panel).getButton(value);
                    }
                    // if we got one then set it to be the default button.
                    if (button != null)
                    {
                        // Enter then triggers this button through the root pane.
                        getRootPane().setDefaultButton(button);
                    }
                }
            }

            // flag as fully initialized.
            m_initialized = true;

            // let subclass do a little work
            maInitialize();

            // set the size and position
            pack();

            // A fixed-size dialog keeps its packed size; only resizable dialogs get a saved size
            // back.
            if (isResizable())
            {
                SizeHelper.restoreWindowSize(this);
            }

            if (!SizeHelper.restoreWindowPosition(this))
            {
                // Used only when SizeHelper reports that no saved position was applied.
                setLocationRelativeTo(getParent());
            }
        }
        // Runs on every call, not only the first, and it adds the same adapter again to components
        // that already have it. Each showing therefore adds one more listener and one more list
        // entry per component.
        setKeyListener(this);
        if (visible)
        {
            // Focus is requested later through Helper.invoke, because requestFocus() on a
            // component of a window that is not yet showing generally has no effect.
            Helper.invoke(new Runnable()
            {
                public void run()
                {
                    Component comp = findFocusableComponent(getContentPane()
                            .getComponents());
                    if (comp != null)
                    {
                        comp.requestFocus();
                    }
                }
            });
        }
        // The dialog is modal, so when visible is true this call does not return until the dialog
        // is hidden or disposed.
        super.setVisible(visible);
    }

    /**
     * Find the component that should initially have the focus. The preference
     * is in order of:
     * <ul>
     * <li> JTextComponent (if editable)
     * <li> component that is instance or subclass of javax.swing.AbstractButton
     * or javax.swing.JTree or javax.swing.JTable.
     * <li>The first selectable JTabbedPane, or if none are currently selected
     * then the first contained.
     * </ul>
     * 
     * The method returns as soon as a Component which meets the criteria is
     * found.
     * 
     * @param children
     *            list of components display in this frame
     * @return the component to give focus to
     */
    protected Component findFocusableComponent(Component[] children)
    {
        // Returns null if nothing qualifies. A JTabbedPane stops the search even if nothing inside
        // it qualifies, and then the tabbed pane itself is returned.
        Component comp = null;
        if (children != null)
        {
            for (int i = 0; i < children.length; i++)
            {
                // ignore heavyweight components because they are special
                // windows of their own. Eg. JProgressBar and JToolTip both
                // created as needed in response to other events
                if (children[i].isLightweight()
                        && children[i] instanceof JComponent)
                {
                    JComponent child = (JComponent) children[i];
                    // These are tested before the child count, because their look-and-feel may
                    // give them inner components that must not be searched instead.
                    if ((child instanceof JComboBox)
                            || (child instanceof JList)
                            || (child instanceof JSlider))
                    {
                        // these don't have any 'children' so we check them
                        // separately and return quickly.
                        if (child.isFocusable() && child.isEnabled())
                        {
                            comp = child;
                            break;
                        }
                    }
                    else if (child.getComponentCount() > 0)
                    {
                        if (child instanceof JTabbedPane)
                        {
                            // With no selected tab the first tab is used. getComponentAt(0) fails
                            // with an exception on a tabbed pane that has no tabs.
                            comp = ((JTabbedPane) child).getSelectedComponent();
                            if (comp == null)
                            {
                                comp = ((JTabbedPane) child).getComponentAt(0);
                            }
                            if (comp != null)
                            {
                                // The tab's content is cast to JComponent, so a tab holding a
                                // plain AWT component fails here with a ClassCastException.
                                comp = findFocusableComponent(((JComponent) comp)
                                        .getComponents());
                            }
                            if (comp == null)
                            {
                                comp = child;
                            }
                            // Always stops here, so components after the tabbed pane are never
                            // considered.
                            break;
                        }
                        // A container is searched depth-first in child order, and the first match
                        // found inside it wins.
                        comp = findFocusableComponent(child.getComponents());
                        if (comp != null)
                        {
                            break;
                        }
                    }
                    else
                    {
                        // check if it is actually editable if it is of
                        // the type we are looking for
                        if (child.isFocusable() && child.isEnabled())
                        {
                            if (child instanceof JTextComponent)
                            {
                                if (((JTextComponent) child).isEditable())
                                {
                                    comp = child;
                                    break;
                                }

                            }
                            else if (child instanceof AbstractButton
                                    || child instanceof JTree
                                    || child instanceof JTable)
                            {
                                comp = child;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return comp;
    }

    /**
     * Add a key adaptor to the specified container, for any component that
     * inherits from JComponent. Recursively call this method for any object
     * that inherits from Container to ensure all JComponents get the listener.
     * 
     * @param container
     *            the container to process.
     *  
     */
    public void setKeyListener(Container container)
    {
        // Walks the whole component tree below container. Each JComponent found gets the Escape
        // handler and is recorded so windowClosed() can remove it.
        for (int i = 0; i < container.getComponentCount(); i++)
        {
            Component c = container.getComponent(i);
            if (c instanceof JComponent)
            {
                c.addKeyListener(keyAdaptor);
                keyEventProviders.add(c);
            }
            // Every Component in Swing is a Container, so the recursion also enters JComponents
            // whose parts are internal to their look-and-feel.
            if (c instanceof Container)
            {
                setKeyListener((Container) c);
            }
        }
    }

    public JPanel getButtonPanel()
    {
        return m_buttonPanel;
    }

    /**
     * Perform setup of the dialog. This implementation performs the following
     * two operations.
     * <ul>
     * <li> setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
     * <li> addWindowListener(this);
     * </ul>
     */
    protected void internalInitialize()
    {
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(this);    
    }

    /**
     * Is help available for this dialog. The help id is looked up once from
     * the resource string 'dialog.'+name+'.help'.
     * 
     * @return boolean - true if a help id was found
     */
    protected boolean isHelpEnabled()
    {
        // The lookup is cached only when it finds something. A null result leaves m_helpId null,
        // so the lookup is repeated on every call.
        if ((m_helpId == null) &&
            (m_name != null) &&
            (m_name.trim().length() > 0))
        {
            m_helpId = ResourceManager.getString(getClass(),
                    "dialog." + m_name + ".help");
        }
        
        return (m_helpId != null);
    }

    /**
     * Get the help id to use for this dialog, as looked up by isHelpEnabled().
     * 
     * @return String - the id of help, or null if there is none
     */
    protected String getHelpId()
    {
        return isHelpEnabled() ? m_helpId : null;
    }

    //**************************************************************************

    /**
     * Returns an array of Actions which define the default button set for this
     * dialog. May be overridden to modify the standard OK/Cancel button set.
     * 
     */
    public Action[] getButtonActions()
    {
        Action[] actions;
        boolean isHelpEnabled = isHelpEnabled();
        // Two entries without help, three with help; the order also sets the button order.
        actions = new Action[(isHelpEnabled ? 3 : 2)];

        actions[0] = defaultOKAction;
        actions[1] = defaultCancelAction;
        if (isHelpEnabled)
        {
            actions[2] = defaultHelpAction;
        }
        return actions;
    }

    /**
     * Is the dialog disposable. The default version return true. Always return
     * true at least once for disposable to occur.
     * 
     * @return boolean - true if the dialog is disposable.
     */
    protected boolean canClose()
    {
        // Subclasses can return false to keep the dialog open after Cancel, the window close box
        // or Escape. OK does not check this.
        return (true);
    }

    /**
     * Creates a Button Panel with the buttons from the specified Action array.
     * 
     * @param buttonActions
     *            an Action array that defines the buttons to be added to the
     *            ButtonPanel
     * @return a ButtonPanel containing the created buttons
     * 
     */
    protected JPanel createButtonPanel(final Action[] buttonActions)
    {
        // Each call replaces the stored panel, so m_buttonPanel always refers to the most recently
        // created panel.
        m_buttonPanel = new JButtonPanel(false);
        m_buttonPanel.addRemainder();

        for (int i=0; i<buttonActions.length; i++)
        {
            // Null entries in the array are skipped and get no button.
            if (buttonActions[i] != null)
            {
                m_buttonPanel.addButton(buttonActions[i]);
            }
        }

        // Run after all buttons are added, so that every button ends up the same size.
        Helper.equalize(m_buttonPanel);
        return m_buttonPanel;
    }

    /**
     * Returns the OK action that is part of standard OK/Cancel/Help dialog
     * button panel layout.
     * 
     */
    public BasicAction getDefaultOKAction()
    {
        return defaultOKAction;
    }

    /**
     * Returns the Cancel action that is part of standard OK/Cancel/Help dialog
     * button panel layout.
     * 
     */
    public BasicAction getDefaultCancelAction()
    {
        return defaultCancelAction;
    }

    /**
     * Returns the Help action that is part of standard OK/Cancel/Help dialog
     * button panel layout.
     * 
     */
    public BasicAction getDefaultHelpAction()
    {
        return defaultHelpAction;
    }

    /**
     * Returns the close command.
     * 
     * @return Returns the m_closeCommand.
     */
    public int getCloseCommand()
    {
        return m_closeCommand;
    }

    /**
     * Action for the Cancel button.
     * 
     * The dialog the button belongs to is located and, if canClose() allows
     * it, its m_closeCommand value is set to -1 and it is disposed.
     * 
     */
    class CancelAction
        extends BasicGuiAction
    {
        /**
         * Construct a new Cancel action with a standard name.
         * 
         * @param name
         *            Name of the action (Action.NAME)
         */
        public CancelAction(String name)
        {
            super(name);
        }

        /**
         * Closes the Dialog.
         * 
         * @param e
         *            the action event that occured
         */
        public void actionPerformed(ActionEvent e)
        {
            super.actionPerformed(e);

            // locate the dialog that this button belongs to
            Component comp = (Component) e.getSource();
            // The dialog is found from the component that fired the event, not from the enclosing
            // instance. The cast fails if the nearest JDialog ancestor is not a JMADialog.
            JMADialog dialog = (JMADialog) SwingUtilities.getAncestorOfClass( JDialog.class, comp );

            // check if we can close the dialog.
            if (dialog != null)
            {
                if (dialog.canClose())
                {
                    // The close command is recorded before dispose(), so it is already set when
                    // windowClosed() and maCleanup() run.
                    dialog.m_closeCommand = CLOSE_CANCEL;                    
                    dialog.dispose();
                }
            }
        }
    }

    /**
     * Action for the OK button.
     * 
     * The dialog the button belongs to is located, its m_closeCommand value is
     * set to 0 and it is disposed.
     * 
     */
    class OkAction
            extends BasicGuiAction
    {
        /**
         * Construct a new OK action with a standard name.
         * 
         * @param name
         *            Name of the action (Action.NAME)
         */
        public OkAction(String name)
        {
            super(name);
        }

        /**
         * Closes the Dialog.
         * 
         * @param e
         *            the action event that occured
         */
        public void actionPerformed(ActionEvent e)
        {
            super.actionPerformed(e);

            // locate the dialog that this button belongs to
            Component comp = (Component) e.getSource();
            // Unlike Cancel, there is no null check and no canClose() call here. OK always closes
            // a dialog that is found, and a source outside any dialog gives a
            // NullPointerException.
            JMADialog dialog = (JMADialog) SwingUtilities.getAncestorOfClass( JDialog.class, comp );

            // all is ok close the dialog.
            dialog.m_closeCommand = CLOSE_OK;
            dialog.dispose();

        }
    }

    /**
     * Action for the Help button. Displays the help for this dialog.
     * 
     */
    class HelpAction
            extends BasicGuiAction
    {
        /**
         * Construct a new Help action with a standard name.
         * 
         * @param name
         *            Name of the action (Action.NAME)
         */
        public HelpAction(String name)
        {
            super(name);
        }

        /**
         * Displays the help for the dialog.
         * 
         * @param e
         *            the action event that occured
         */
        public void actionPerformed(ActionEvent e)
        {
            super.actionPerformed(e);
            // getHelpId() returns null when no help key is found; this action is only added to the
            // buttons when a help id exists.
            Helper.displayURL(getHelpId());
        }
    }

    //**************************************************************************

    /**
     * A key adaptor for the dialog. This Key adaptor intercepts key press
     * events and clicks the Cancel button when escape is pressed.
     * 
     */
    static class DefaultsKeyAdapter extends KeyAdapter
    {
        JMADialog m_dialog;

        /**
         * Construct a new adaptor for the specified dialog.
         * 
         * @param dialog
         *            the dialog to associate with this adaptor.
         */
        public DefaultsKeyAdapter(JMADialog dialog)
        {
            super();
            m_dialog = dialog;
        }

        /**
         * Perfrom an action based on the key
         * 
         * @param e
         *            the key pressed event to process
         */
        public void keyPressed(KeyEvent e)
        {
            BasicAction action = null;

            // Only Escape is handled; every other key falls through and nothing happens.
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
            {
                action = m_dialog.getDefaultCancelAction();
            }

            if (action != null)
            {
                JButton button = null;

                if (m_dialog.m_buttonPanel != null)
                {
                    // The Cancel button is looked up by its command key, so Escape does nothing
                    // when there is no button panel or no Cancel button in it.
                    button = m_dialog.m_buttonPanel.getButton(getCommandKey(action));
                }

                if (button != null)
                {
                    // doClick() goes through the same CancelAction as a mouse click, so canClose()
                    // and the close command apply here too.
                    button.doClick();
                }
            }
        }

        /**
         * Get the command key from the specified action.
         * 
         * @param action
         *            the action to get the key from
         * @return The command key for the action
         */
        private String getCommandKey(Action action)
        {
            return (String) action.getValue(Action.ACTION_COMMAND_KEY);
        }
    }

    //**************************************************************************

    //
    // WindowListener
    //
    /**
     * This method is called when the Window becomes active
     * 
     * @param e
     *            the Window event that occurs
     */
    public void windowActivated(WindowEvent e)
    {
    }

    /**
     * This method is called when the Window finally is closed
     * 
     * @param e
     *            the Window Event that occurs.
     */
    public void windowClosed(WindowEvent e)
    {
        // Size and position are saved only if the dialog went through its first setVisible()
        // setup.
        if (m_initialized)
        {
            if (isResizable())
            {
                SizeHelper.saveWindowSize(this);
            }
            SizeHelper.saveWindowPosition(this);
        }
        
        // A failure in maCleanup() is reported, but the key listeners below are still removed.
        try
        {
            maCleanup();
        }
        catch (Exception ex)
        {
            MgmtConsole.displayMessage(4, "Error closing dialog.", ex, true);
        }
        
        for(Iterator keyEventIterator = keyEventProviders.iterator();keyEventIterator.hasNext(); )
        {
            // Each removal has its own try, so one failure does not leave the remaining components
            // with the listener still attached.
            try
            {
                JComponent j = (JComponent)keyEventIterator.next();
                j.removeKeyListener(keyAdaptor);
            }
            catch (Exception ex)
            {
                MgmtConsole.displayMessage(4, "Error closing dialog.", ex, true);
            }
        }
        
        // Clearing the list drops the references to the components, so a later showing starts with
        // an empty list.
        keyEventProviders.clear();
    }

    /**
     * This method is called when the Window is in the process of closing
     * 
     * @param e
     *            the Window Event that occurs.
     */
    public void windowClosing(WindowEvent e)
    {
        if (canClose())
        {
            // The close box does not change m_closeCommand, so it keeps its last value, which
            // starts as CLOSE_CANCEL.
            dispose();
        }
    }

    /**
     * This method is called when the Window deactivates
     * 
     * @param e
     *            the Window event that occurs
     */
    public void windowDeactivated(WindowEvent e)
    {
    }

    /**
     * This method is called when the Window no longer is minimized.
     * 
     * @param e
     *            the Window event that occurs
     */
    public void windowDeiconified(WindowEvent e)
    {
    }

    /**
     * This method is called when the Window is minimized.
     * 
     * @param e
     *            the Window event that occurs
     */
    public void windowIconified(WindowEvent e)
    {
    }

    /**
     * Called when the window is opened. Does nothing
     */
    public void windowOpened(WindowEvent e)
    {
    }
}
