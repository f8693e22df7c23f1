/* Stand-in for the domain management client API (not the vendor's code): a notification from a runtime MBean:
 * the source is the emitting MBean's ObjectName, the source identity the runtime the event is about,
 * the host it runs on, a severity (1 severe, 2 warning, 3 information), whether it is also logged
 * (log type 1) or not (0), and the attributes carry the details (e.g. "Container", "ForwardedBy"). */
package com.bradetec.mf.jmx.client;

import com.bradetec.mf.common.runtime.IComponentIdentity;
import com.bradetec.mf.common.runtime.INotification;

import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.ObjectName;

public class MFNotification extends Notification implements INotification
{
    private final IComponentIdentity m_sourceIdentity;
    private final String m_sourceHost;
    private final int m_severity;
    private final int m_logType;
    private final HashMap m_attributes;

    public MFNotification(String type, ObjectName source, long sequence, String message, IComponentIdentity sourceIdentity,
                          String sourceHost, int severity, int logType, Map attributes)
    {
        super(type, source, sequence, System.currentTimeMillis(), message);
        m_sourceIdentity = sourceIdentity;
        m_sourceHost = sourceHost;
        m_severity = severity;
        m_logType = logType;
        m_attributes = new HashMap(attributes);
    }

    public String getSourceHost()
    {
        return m_sourceHost;
    }

    public int getSeverity()
    {
        return m_severity;
    }

    public int getLogType()
    {
        return m_logType;
    }

    public String getEventName()
    {
        String type = getType();
        return type.substring(type.lastIndexOf('.') + 1);
    }

    public IComponentIdentity getSourceIdentity()
    {
        return m_sourceIdentity;
    }

    public Map getAttributes()
    {
        return m_attributes;
    }
}
