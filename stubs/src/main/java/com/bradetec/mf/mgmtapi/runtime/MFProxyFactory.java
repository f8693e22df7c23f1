/* Stand-in for the domain management client API (not the vendor's code): makes the management proxies. */
package com.bradetec.mf.mgmtapi.runtime;

import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.jmx.client.JMSConnectorClient;

import javax.management.ObjectName;

public final class MFProxyFactory
{
    private MFProxyFactory()
    {
    }

    public static IAgentManagerProxy createAgentManagerProxy(JMSConnectorClient connector, ObjectName name)
    {
        return new IAgentManagerProxy()
        {
            private Object invoke(String operation, Object[] args)
            {
                try
                {
                    return connector.invoke(name, operation, args, new String[args.length]);
                }
                catch (Exception e)
                {
                    throw new ProxyRuntimeException(operation + " failed on " + name, e);
                }
            }

            public IContainerState[] getCollectiveState()
            {
                return (IContainerState[])invoke("getCollectiveState", new Object[0]);
            }

            public String getLogExtract(Long start, Long length)
            {
                return (String)invoke("getLogExtract", new Object[] { start, length });
            }

            public Long getLogFileSize()
            {
                return (Long)invoke("getLogFileSize", new Object[0]);
            }

            public void clearLogFile()
            {
                invoke("clearLogFile", new Object[0]);
            }
        };
    }
}
