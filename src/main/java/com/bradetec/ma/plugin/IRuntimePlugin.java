package com.bradetec.ma.plugin;

import com.bradetec.mf.common.runtime.IIdentity;
import com.bradetec.mf.common.runtime.IState;

/**
 * A plugin for a running container or component.
 */
public interface IRuntimePlugin extends IPlugin
{
    /**
     * Binds the plugin to the runtime identity, in the given state.
     */
    public void setRuntimeID(IIdentity identity, IState state);

    /**
     * Invokes an operation of the runtime; failures are reported and give null.
     * @param multiplyTimeout multiple of the connection timeout, or -1 for the default
     */
    public Object invokeAction(String name, Object[] params, String[] signature, int multiplyTimeout);
}
