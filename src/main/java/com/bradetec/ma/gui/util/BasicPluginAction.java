package com.bradetec.ma.gui.util;

import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IPluginContext;

import javax.swing.Action;

/**
 * A resource-backed action that also carries the plugin context and plugin it acts for. Either may
 * be null, and both can be replaced later through the setters.
 */
public class BasicPluginAction extends BasicResourceAction {

    protected IPluginContext    m_context   = null;

    protected IPlugin           m_plugin    = null;

    /**
     * construct a new BasicPluginAction with the specified resource id
     * there is no parent action for this BasicPluginAction
     * 
     * @param resourceId
     *            the resource id
     */
    public BasicPluginAction(String resourceId) {
        // Leaves both context and plugin null until the setters are called.
        super(resourceId, null);
    }
    /**
     * construct a new BasicPluginAction with the specified context, plugin, parent, and resource id
     * 
     * @param context
     *            the plugin context
     * @param plugin
     *            the plugin
     * @param parent
     *            the parent action
     * @param resourceId
     *            the resource id
     */
    public BasicPluginAction(IPluginContext context, IPlugin plugin, Action parent, String resourceId)   
    {
        super(resourceId, parent);

        m_context = context;
        m_plugin = plugin;
    }

    /**
     * construct a new BasicPluginAction with the specified context, plugin, and resource id
     * there is no parent action for this BasicPluginAction
     * 
     * @param context
     *            the plugin context
     * @param plugin
     *            the plugin
     * @param resourceId
     *            the resource id
     */
    public BasicPluginAction(IPluginContext context, IPlugin plugin, String resourceId) {
        this(context, plugin, null, resourceId);
    }

    /**
     * construct a new BasicPluginAction with the plugin context, and resource id
     * there is no plugin nor parent action for this BasicPluginAction
     * 
     * @param context
     *            the plugin context
     * @param resourceId
     *            the resource id
     */
    public BasicPluginAction(IPluginContext context, String resourceId) {
        this(context, null, resourceId);
    }

    /**
     * construct a new BasicPluginAction with the specified plugin, and resource id
     * there is no parent action for this BasicPluginAction; the context is
     * taken from the plugin
     * 
     * @param plugin
     *            the plugin
     * @param resourceId
     *            the resource id
     */
    public BasicPluginAction(IPlugin plugin, String resourceId) {
        // The context comes from the plugin, and a null plugin gives a null context instead of
        // throwing.
        this((plugin != null) ? plugin.getPluginContext() : null, plugin, resourceId);
    }

    /**
     * get context
     * 
     * @return IPluginContext
     */
    public IPluginContext getContext() {
        return m_context;
    }

    /**
     * get plugin
     * 
     * @return IPlugin
     */
    public IPlugin getPlugin() {
        return m_plugin;
    }

    /**
     * set context
     * 
     * @param context
     */
    public void setContext(IPluginContext context) {
        m_context = context;
    }

    /**
     * set plugin
     * 
     * @param plugin
     */
    public void setPlugin(IPlugin plugin) {
        m_plugin = plugin;
    }
}
