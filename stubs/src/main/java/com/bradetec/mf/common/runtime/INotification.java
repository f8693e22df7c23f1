/* Stand-in for the domain management client API (not the vendor's code): a management notification: its type is
 * "category.subcategory.Event", its attributes carry event details. */
package com.bradetec.mf.common.runtime;

import java.util.Map;

public interface INotification
{
    /** The last part of the notification type, e.g. "Online" for "system.state.Online". */
    String getEventName();

    /** The runtime the event is about (the notification's source is the MBean that emitted it). */
    IComponentIdentity getSourceIdentity();

    long getTimeStamp();

    Map getAttributes();
}
