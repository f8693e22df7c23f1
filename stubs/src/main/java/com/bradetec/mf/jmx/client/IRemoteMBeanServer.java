/* Stand-in for the domain management client API (not the vendor's code): the domain's MBeans as the console reaches them. */
package com.bradetec.mf.jmx.client;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.MBeanInfo;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public interface IRemoteMBeanServer
{
    Object invoke(ObjectName name, String operation, Object[] params, String[] signature) throws Exception;

    Object getAttribute(ObjectName name, String attribute) throws Exception;

    AttributeList getAttributes(ObjectName name, String[] attributes) throws Exception;

    void setAttribute(ObjectName name, Attribute attribute) throws Exception;

    MBeanInfo getMBeanInfo(ObjectName name) throws Exception;

    /** Adding the same listener and handback again replaces its filter. */
    void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback) throws Exception;

    /** Removes the listener with every handback it was added with. */
    void removeNotificationListener(ObjectName name, NotificationListener listener) throws Exception;

    boolean isConnected();
}
