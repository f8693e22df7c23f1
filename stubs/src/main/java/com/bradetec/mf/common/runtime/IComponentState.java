/* Stand-in for the domain management client API (not the vendor's code): the state of a component. */
package com.bradetec.mf.common.runtime;

public interface IComponentState extends IState
{
    /** Display text of each state code. */
    String[] STATE_TEXT = { "Unknown", "Offline", "Starting", "Online", "Stopping" };
}
