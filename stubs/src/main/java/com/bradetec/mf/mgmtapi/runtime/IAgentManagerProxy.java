/* Stand-in for the domain management client API (not the vendor's code): the agent manager, which knows the state of
 * every container in the domain and keeps the domain's central log. Failures are thrown as
 * ProxyRuntimeException. */
package com.bradetec.mf.mgmtapi.runtime;

import com.bradetec.mf.common.runtime.IContainerState;

public interface IAgentManagerProxy
{
    /** The state of every container of the domain, with its components. */
    IContainerState[] getCollectiveState();

    /** Up to length characters of the central log from offset start. */
    String getLogExtract(Long start, Long length);

    Long getLogFileSize();

    void clearLogFile();
}
