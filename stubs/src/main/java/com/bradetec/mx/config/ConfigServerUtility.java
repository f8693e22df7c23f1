/* Stand-in for the domain management client API (not the vendor's code): opens a connection to a domain and
 * gives its config server, directory service and MBean server; also imports and exports
 * configurations and types as files. The stand-in domain is one node, so the load balancing
 * setting only shuffles a comma-separated list of URLs, and the routing settings (DRA,
 * management node) have nothing to route through. */
package com.bradetec.mx.config;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.config.upgrade.ConfigUpgrade;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;
import com.bradetec.mf.jmx.client.JMSConnectorClient;
import com.bradetec.mx.config.impl.ConfigServer;
import com.bradetec.mx.config.impl.DirectoryService;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ConfigServerUtility
{
    /** Extension of the files exportBeanPath writes and importBeanPath reads. */
    public static final String EXPORT_EXTENSION = ".cfg";

    private int m_requestTimeout = 30;
    private int m_connectTimeout = 10;
    private boolean m_loadBalancing = true;
    private String m_requiredVersion;

    private JMSConnectorClient m_client;
    private boolean m_ownsClient;
    private DirectoryService m_service;
    private ConfigServer m_configServer;

    /** Seconds a request may take. */
    public void setRequestTimeout(int seconds)
    {
        m_requestTimeout = seconds;
    }

    /** Seconds the whole connect may take. */
    public void setConnectTimeout(int seconds)
    {
        m_connectTimeout = seconds;
    }

    /** The connect timeout bounds the socket connect too. */
    public void setSocketConnectTimeout(int seconds)
    {
    }

    public void setLoadBalancing(boolean loadBalancing)
    {
        m_loadBalancing = loadBalancing;
    }

    /** The stand-in domain has one node: there is nothing to route through. */
    public void setUseDRA(boolean useDRA)
    {
    }

    /** The stand-in domain has one node: there is nothing to route through. */
    public void setManagementNode(String node)
    {
    }

    /** "major.minor" the domain must at least have. */
    public void setRequiredVersion(String version)
    {
        m_requiredVersion = version;
    }

    /**
     * Logs in to the domain.
     * @param url one URL (tcp://host:port) or several separated by commas, tried in turn
     * @param useCache the config server keeps one object per loaded element
     */
    public void connect(String domain, String url, String user, String password, boolean useCache) throws ConfigServiceException
    {
        List<String> urls = new ArrayList<>(Arrays.asList(url.split(",")));
        if (m_loadBalancing)
            Collections.shuffle(urls);
        Exception failure = null;
        for (String u : urls)
        {
            JMSConnectorClient client = new JMSConnectorClient();
            try
            {
                connect(client, u.trim(), domain, user, password);
                m_client = client;
                break;
            }
            catch (Exception e)
            {
                failure = e;
            }
        }
        if (m_client == null)
            throw new ConfigServiceException(failure.getMessage(), failure);
        m_ownsClient = true;
        m_service = new DirectoryService(m_client, domain);
        m_configServer = new ConfigServer(m_service, false, useCache);
        checkVersion();
    }

    private void connect(JMSConnectorClient client, String url, String domain, String user, String password) throws Exception
    {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<?> done = executor.submit(() -> {
            client.connect(url, domain, user, password, m_requestTimeout * 1000L);
            return null;
        });
        try
        {
            if (m_connectTimeout > 0)
                done.get(m_connectTimeout, TimeUnit.SECONDS);
            else
                done.get();
        }
        catch (TimeoutException e)
        {
            done.cancel(true);
            client.disconnect();
            throw new ConfigServiceException("No answer from " + url + " within " + m_connectTimeout + " seconds");
        }
        catch (ExecutionException e)
        {
            throw e.getCause() instanceof Exception ? (Exception)e.getCause() : e;
        }
        finally
        {
            executor.shutdown();
        }
    }

    private void checkVersion() throws ConfigServiceException
    {
        if (m_requiredVersion == null)
            return;
        String version = (String)m_configServer.call("getVersion");
        if (ConfigUpgrade.compare(version, m_requiredVersion) < 0)
        {
            disconnect();
            throw new ConfigServiceException("The domain's version " + version + " is older than the required " + m_requiredVersion);
        }
    }

    /** Uses the connection of an open directory service. */
    public void connect(IDirectoryFileSystemService service, boolean useCache) throws ConfigServiceException
    {
        m_service = (DirectoryService)service;
        m_client = m_service.getClient();
        m_ownsClient = false;
        m_configServer = new ConfigServer(m_service, false, useCache);
    }

    /** Closes the config server, and the connection if this utility opened it. */
    public void disconnect() throws ConfigServiceException
    {
        if (m_configServer != null)
            m_configServer.close(m_ownsClient);
        m_configServer = null;
        m_service = null;
        m_client = null;
    }

    public IConfigServer getConfigServer()
    {
        return m_configServer;
    }

    public IDirectoryFileSystemService getDirectoryService()
    {
        return m_service;
    }

    public IRemoteMBeanServer getMBeanServer()
    {
        return m_client;
    }

    /** Whether the config server reads a local store instead of a domain; never so here. */
    public boolean isLocal()
    {
        return false;
    }

    //---------------------------------------------------------------- import and export

    /**
     * Writes each configuration under the paths to its own file below dir, mirroring its
     * path (dir/Containers/Container1.cfg).
     * @param recursive also the contents of folders below the paths
     * @param withReferences also the configurations those reference
     */
    public void exportBeanPath(String[] paths, String dir, IFileExistHandler handler, boolean recursive, boolean withReferences)
        throws ConfigServiceException
    {
        Map texts = (Map)m_configServer.call("export", paths, Boolean.valueOf(recursive), Boolean.valueOf(withReferences));
        List names = new ArrayList(texts.keySet());
        boolean replaceAll = false;
        for (int i = 0; i < names.size(); i++)
        {
            String name = (String)names.get(i);
            File file = new File(dir, name.substring(1).replace('/', File.separatorChar) + EXPORT_EXTENSION);
            if (file.exists() && !replaceAll)
            {
                int answer = handler.fileExists(file, i < names.size() - 1);
                if (answer == IFileExistHandler.CANCEL)
                    return;
                if (answer == IFileExistHandler.NO)
                    continue;
                replaceAll = answer == IFileExistHandler.YES_TO_ALL;
            }
            try
            {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), ((String)texts.get(name)).getBytes(StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                throw new ConfigServiceException("Cannot write " + file, e);
            }
        }
    }

    /**
     * Imports the configurations in an exported file, or in all exported files below a folder.
     * @param overwrite replace configurations that exist already, else keep them
     */
    public void importBeanPath(String path, boolean overwrite) throws ConfigServiceException
    {
        ArrayList<String> texts = new ArrayList<>();
        collect(new File(path), texts);
        if (texts.isEmpty())
            throw new ConfigServiceException("No exported configurations (*" + EXPORT_EXTENSION + ") at " + path);
        m_configServer.call("import", texts, Boolean.valueOf(overwrite));
    }

    private static void collect(File file, List<String> texts) throws ConfigServiceException
    {
        if (file.isDirectory())
        {
            File[] children = file.listFiles();
            Arrays.sort(children);
            for (File child : children)
                collect(child, texts);
        }
        else if (file.getName().endsWith(EXPORT_EXTENSION))
        {
            try
            {
                texts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
            catch (IOException e)
            {
                throw new ConfigServiceException("Cannot read " + file, e);
            }
        }
    }

    /**
     * Adds a config type from a file written in the type format of the domain's seed file.
     * @param namespace the schema namespace the type belongs to
     * @param overwrite replace a type of the same name and version
     */
    public void importType(String file, String namespace, boolean overwrite) throws ConfigServiceException
    {
        String text;
        try
        {
            text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new ConfigServiceException("Cannot read " + file, e);
        }
        m_configServer.call("importType", text, namespace, Boolean.valueOf(overwrite));
    }

    /** Removes references to configurations that no longer exist. */
    public void repairDanglingBeanReferences() throws ConfigServiceException
    {
        m_configServer.call("repairReferences");
    }
}
