package com.bradetec.ma.gui.runtime.notifications.model;

import com.bradetec.ma.gui.runtime.util.IWatcher;

import javax.management.MBeanNotificationInfo;
import javax.management.NotificationListener;

/**
 * A watcher that receives the notifications of the
 * notification types added from a notifications model.
 */
public interface INotificationWatcher extends IWatcher, NotificationListener 
{
    /**
     * Starts watching one notification type from the given model.
     */
    void addWatch(MBeanNotificationInfo attribute, AbstractNotificationsModel source);

    void addWatch(MBeanNotificationInfo[] attributes, AbstractNotificationsModel source);
    
    /**
     * Upper limit of notifications kept by the watcher.
     */
    int getMaxNotifications();

    void setMaxNotifications(int maxNotifications);
}
