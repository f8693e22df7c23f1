/*
 * Abstract base for a tool menu entry. commonInit stores the context, name, description and config
 * flag and strips a mnemonic marker from the name. getMenuItem wraps a ToolAction whose enabled
 * state and action call the subclass's canEnable and execute. createInfo picks a class-based tool
 * when a class name is given, otherwise a command-line tool.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.JMenuItem;

/**
 * Base class for a GUI tool
 */
public abstract class ToolInfo
{
    protected IPluginContext m_context;
    protected String m_name;
    protected Integer m_mnemonic;
    protected String m_description;
    protected boolean m_configure;

    protected ToolInfo()
    {
    }

    /**
     * ToolAction copies the name, description and mnemonic when it is built, so this must run
     * before getMenuItem for the item to show them.
     */
    public void commonInit(IPluginContext context, String name,
            String description, boolean doConfig)
    {
        m_context = context;
        m_name = name;
        m_description = description;
        m_configure = doConfig;

        if (name != null)
        {
            // Only the first '&' is handled. Example: "&File" becomes name "File" with mnemonic
            // 'F' (70). An '&' must be followed by a character, or charAt throws
            // StringIndexOutOfBoundsException.
            int pos = name.indexOf('&');

            if (pos >= 0)
            {
                m_name = new StringBuffer().append(name.substring(0, pos)).
                        append(name.substring(pos + 1)).toString();
                // The character code keeps its case as written, so "&file" gives 'f' (102).
                m_mnemonic = new Integer(name.charAt(pos + 1));
            }
        }
    }

    /**
     * The key is the name with the '&' removed, so "&File" and "File" give the same key.
     */
    public Object getKey()
    {
        return m_name;
    }

    public JMenuItem getMenuItem()
    {
        // A new item and action are made on each call.
        return new JBasicMenuItem(new ToolAction());
    }

    public abstract boolean canEnable();

    public abstract void execute();

    public static ToolInfo createInfo(IPluginContext context,
            ClassLoader classLoader, String name, String description,
            String cmdln, String classname, boolean doConfig)
    {
        ToolInfo info = null;

        // A non-null class name wins and cmdln is ignored; the class loader is only passed on in
        // that branch.
        if (classname != null)
            info = new ClasspathToolInfo(context, name, description, classname,
                    classLoader, doConfig);
        else
            info = new CommandLineToolInfo(context, name, description, cmdln,
                    null, doConfig);

        return info;
    }

    class ToolAction extends BasicGuiAction
    {
        public ToolAction()
        {
            super(null);

            this.putValue(NAME, m_name);
            this.putValue(SHORT_DESCRIPTION, m_description);
            this.putValue(LONG_DESCRIPTION, m_description);
            // Stays null when the name had no '&'.
            this.putValue(MNEMONIC_KEY, m_mnemonic);
        }

        public boolean isEnabled()
        {
            // Computed by canEnable on every call rather than stored.
            return canEnable();
        }

        public void actionPerformed(ActionEvent evt)
        {
            execute();
        }
    }

}
