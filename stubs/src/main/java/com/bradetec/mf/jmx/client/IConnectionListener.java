/* Stand-in for the domain management client API (not the vendor's code): told about the state of the connection to the domain. */
package com.bradetec.mf.jmx.client;

public interface IConnectionListener
{
    /** The connection was lost and has been made again. */
    void onReconnect(String url);

    /** The connection was lost. */
    void onDisconnect();

    /** A reconnect attempt failed for another reason than the server being unreachable. */
    void onFailure(Exception cause);

    /** A notification subscription could not be renewed. */
    void onNotificationListenerRenewalFailure(Exception cause);
}
