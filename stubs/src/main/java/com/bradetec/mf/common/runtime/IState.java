/* Stand-in for the domain management client API (not the vendor's code): the state of a runtime:
 * 0 unknown, 1 offline, 2 starting, 3 online, 4 stopping. */
package com.bradetec.mf.common.runtime;

import java.io.Serializable;

public interface IState extends Serializable
{
    short getState();

    String getStateString();

    IIdentity getRuntimeIdentity();
}
