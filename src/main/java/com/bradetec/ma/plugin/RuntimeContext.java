/*
 * Gives runtime plugins the connection's MBean server, the library's child runtime factories, and
 * a list of config paths that count as runtime roots. The root path list is built on first use by
 * asking the config server for the elements of each root runtime type the library reports, then
 * kept in m_runtimeList. isRuntimePath and addRuntimePath both read that same list, so paths added
 * later extend it and no new query is made for this instance.
 */
package com.bradetec.ma.plugin;

import com.bradetec.mf.common.config.query.FromElementType;
import com.bradetec.mf.common.config.query.Query;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigServer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class RuntimeContext implements IRuntimeContext
{
    private IPluginContext m_pluginContext;
    /**
     * Cached root runtime paths; null until queryRuntimeRootElements first runs, then reused and
     * grown in place by addRuntimePath.
     */
    private ArrayList m_runtimeList;

    public RuntimeContext(IPluginContext pluginContext) throws Exception
    {
        m_pluginContext = pluginContext;
    }

    public IRemoteMBeanServer getMBeanServer()
    {
        return m_pluginContext.getConnectionInfo().getMBeanServer();
    }

    public IRuntimePluginFactory getPluginFactory(String type,
            String compatibleConfigVersion, String compatibleProductVersion)
    {
        return m_pluginContext.getLibrary().getChildRuntimePluginFactory(type,
                compatibleConfigVersion, compatibleProductVersion);
    }

    private ArrayList queryRuntimeRootElements()
    {
        ArrayList pathList;

        // reuse ArrayList from previous query, if available
        if (m_runtimeList != null)
            return m_runtimeList;

        pathList = new ArrayList();

        IConfigServer cs = m_pluginContext.getConfigContext()
                .getConfigServer();
        // A single Query is reused for every type, with setFrom called on it for each type in
        // turn.
        Query query = new Query();
        String[] rootRuntimeTypes = m_pluginContext.getLibrary()
                .getRootRuntimePluginTypes();

        for (int ii = 0; ii < rootRuntimeTypes.length; ii++)
        {
            // A failure for one type is printed and skipped, so paths from the other types are
            // still collected and the partial list is cached like a full one.
            try
            {
                Set theSet = cs.listConfigElements(query
                        .setFrom(new FromElementType(rootRuntimeTypes[ii])));

                if (theSet != null && !theSet.isEmpty())
                {
                    Iterator pathIter = theSet.iterator();

                    while (pathIter.hasNext())
                    {
                        String path = (String) pathIter.next();
                        pathList.add(path);
                    }
                }
            }
            catch (ConfigServiceException cse)
            {
                cse.printStackTrace();
            }
        }

        // Cached even when empty, so an empty result is not queried again.
        m_runtimeList = pathList;
        return m_runtimeList;
    }

    public boolean isRuntimePath(String path)
    {
        ArrayList pathList = queryRuntimeRootElements();

        if (pathList.contains(path))
            return true;

        Iterator pathIter = pathList.iterator();

        while (pathIter.hasNext())
        {
            String temp = (String) pathIter.next();

            // Prefix match: for path "/a" and a root "/a/b" this returns true; a root "/ab" also
            // matches "/a" because the test is on characters, not path segments.
            if (temp.startsWith(path))
            {
                return true;
            }
        }

        return false;
    }

    public void addRuntimePath(String path)
    {
        ArrayList pathList = queryRuntimeRootElements();

        // Duplicates are skipped; the cached list itself is changed, so later isRuntimePath calls
        // see the new path.
        if (!pathList.contains(path))
            pathList.add(path);
    }

}
