package com.bradetec.ma.plugin;

/**
 * MonitorPlugin defines the monitoring model part of the plugins 
 */
public interface IMonitorPlugin
{
    /* Monitors */
    public static final String MONITOR_ID_METRICS          = "_Metrics";
    /**
     * Monitor IDs start with an underscore, as in "_Metrics" and "_Notifications".
     */
    public static final String MONITOR_ID_NOTIFICATIONS    = "_Notifications";
    
    /**
     * @return the name of the plugin as is known to the server
     */
    public String getPluginName();
    /**
     * Path of the plugin in the configuration tree.
     */
    public String getPluginPath();

    // monitoraspects methods
    
    /**
     * @return the list of monitor IDs supported, for this plugin
     */
    public String[] getAllSupportedMonitors();
    
    /**
     * @return true if and only if this plugin supports a particular monitor with the given monitorID
     */
    public boolean isMonitorSupported(String monitorID);
    
    /**
     * @return the monitor model for the given monitorID
     */
    public Object getMonitorModel(String monitorID);
}
