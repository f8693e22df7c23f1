/*
 * Stand-in for the product's own plug-ins (not the vendor's code): the runtime plug-in of a
 * collection monitor. Its collection is its own configuration, whose MEMBERS the domain's runtime
 * reads; besides its own metrics and notifications it offers the console's aggregate metrics and
 * forwarded notifications monitors on that collection while it runs.
 */
package domainplugins;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.runtime.metrics.JAggregateMetricPanel;
import com.bradetec.ma.gui.runtime.metrics.model.AggregateMetricsModel;
import com.bradetec.ma.gui.runtime.notifications.JForwardedNotificationsPanel;
import com.bradetec.ma.gui.runtime.notifications.model.ForwardedNotificationsModel;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.metrics.IMetricInfo;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;

import java.util.Map;

import javax.management.MBeanNotificationInfo;

public class CollectionMonitorPlugin extends RuntimePlugin
{
    private static final String[] COLLECTION_SIGNATURE = { String.class.getName() };

    private ForwardedNotificationsModel m_forwardedModel;

    public CollectionMonitorPlugin(IPluginContext context, String name, Map attributes)
    {
        super(context, name, attributes);
    }

    public boolean isMonitorSupported(String monitorID)
    {
        // offered once the monitor's MBean info is read, as its own metrics and notifications are
        if (JAggregateMetricPanel.MONITOR_ID_AGGREGATE_METRICS.equals(monitorID)
            || JForwardedNotificationsPanel.MONITOR_ID_FORWARDED_NOTIFICATIONS.equals(monitorID))
            return getMetricInfo() != null;
        return super.isMonitorSupported(monitorID);
    }

    public Object getMonitorModel(String monitorID)
    {
        if (!isMonitorSupported(monitorID))
            return null;
        try
        {
            IRemoteMBeanServer mbs = getPluginContext().getRuntimeContext().getMBeanServer();
            String collection = getRuntimeID().getConfigIdentity().getName();
            Object[] args = { collection };
            if (JAggregateMetricPanel.MONITOR_ID_AGGREGATE_METRICS.equals(monitorID))
            {
                IMetricInfo[] metrics = (IMetricInfo[])mbs.invoke(getRuntimeName(), "getMonitoredMetricsInfo", args, COLLECTION_SIGNATURE);
                return new AggregateMetricsModel(mbs, getRuntimeName(), metrics, collection);
            }
            if (JForwardedNotificationsPanel.MONITOR_ID_FORWARDED_NOTIFICATIONS.equals(monitorID))
            {
                // built once, as the notifications model is: it holds the subscriptions
                if (m_forwardedModel == null)
                {
                    MBeanNotificationInfo[] notifications = (MBeanNotificationInfo[])mbs.invoke(getRuntimeName(), "getForwardedNotificationsInfo", args, COLLECTION_SIGNATURE);
                    m_forwardedModel = new ForwardedNotificationsModel(mbs, getRuntimeName(), notifications, collection);
                }
                return m_forwardedModel;
            }
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to get the collection's " + monitorID.substring(1) + ": " + e.getMessage(), e, false);
            return null;
        }
        return super.getMonitorModel(monitorID);
    }
}
