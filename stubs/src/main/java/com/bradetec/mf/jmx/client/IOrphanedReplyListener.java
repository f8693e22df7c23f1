/* Stand-in for the domain management client API (not the vendor's code): told about replies that arrive after
 * their request timed out. */
package com.bradetec.mf.jmx.client;

public interface IOrphanedReplyListener
{
    void onSuccess(String target, String operation, Object result, long startTime, long endTime);

    void onFailure(String target, String operation, Exception ex, long startTime, long endTime);
}
