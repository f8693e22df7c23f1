package com.bradetec.ma.gui.runtime.notifications;

import com.bradetec.mf.jmx.client.MFNotification;

import javax.management.Notification;

/**
 * One received notification, as shown by a row of a notifications watch window. Severity, log
 * type and host are known only for an MFNotification; for any other notification they are null.
 */
public class NotificationValue
{
    /**
     * Texts by severity code: 1 severe, 2 warning, 3 information.
     */
    private static final String[] SEVERITY_TEXT = { null, "Severe", "Warning", "Information" };
    /**
     * Texts by log type code: 0 not logged, 1 logged.
     */
    private static final String[] LOG_TYPE_TEXT = { "Not Logged", "Logged" };

    private Notification m_notification;
    /**
     * The collection that forwarded the notification; null for a notification from the component
     * itself.
     */
    private String m_collectionID;

    public NotificationValue(Notification notification)
    {
        this(notification, null);
    }

    public NotificationValue(Notification notification, String collectionID)
    {
        m_notification = notification;
        // Null when the notification came from the component itself.
        m_collectionID = collectionID;
    }

    public Notification getValue()
    {
        return m_notification;
    }

    public String getCollectionID()
    {
        return m_collectionID;
    }

    public String getSource()
    {
        // String.valueOf shows a null source as "null".
        return String.valueOf(m_notification.getSource());
    }

    public String getHost()
    {
        return (m_notification instanceof MFNotification) ? ((MFNotification)m_notification).getSourceHost() : null;
    }

    /**
     * The notification's type, e.g. "system.state.Online".
     */
    public String getNotification()
    {
        return m_notification.getType();
    }

    public String getSeverity()
    {
        // Index 0 of SEVERITY_TEXT is null, so severity code 0 shows as "0".
        return (m_notification instanceof MFNotification) ? toText(SEVERITY_TEXT, ((MFNotification)m_notification).getSeverity()) : null;
    }

    /**
     * Whether the notification is also written to the container's log.
     */
    public String getLogType()
    {
        return (m_notification instanceof MFNotification) ? toText(LOG_TYPE_TEXT, ((MFNotification)m_notification).getLogType()) : null;
    }

    /**
     * A code with no text shows as the number.
     */
    private static String toText(String[] texts, int code)
    {
        // Severity 2 gives "Warning"; severity 7 gives "7", and log type -1 gives "-1".
        return (code >= 0 && code < texts.length && texts[code] != null) ? texts[code] : Integer.toString(code);
    }

    public Long getSequence()
    {
        return new Long(m_notification.getSequenceNumber());
    }

    /**
     * The time the notification was sent, in milliseconds.
     */
    public Long getTime()
    {
        return new Long(m_notification.getTimeStamp());
    }
}
