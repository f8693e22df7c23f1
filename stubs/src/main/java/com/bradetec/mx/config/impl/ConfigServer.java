/* Stand-in for the domain management client API (not the vendor's code): the client's config server over the
 * directory service. It keeps one object per loaded element (so loading a path twice gives the
 * same object, updated when the directory holds a newer version; a non-transacted server also
 * updates them when the directory announces a change). A transacted server queues its
 * changes, and the configurations created through it, and sends them in one commit that the
 * directory applies all or nothing; the others send each change at once. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.config.query.FromElementList;
import com.bradetec.mf.common.config.query.FromElementType;
import com.bradetec.mf.common.config.query.FromFolder;
import com.bradetec.mf.common.config.query.Query;
import com.bradetec.mx.config.ConfigChange;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.ConfigServiceRuntimeException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigChangeListener;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigServer;
import com.bradetec.mx.config.IConfigType;
import com.bradetec.mx.config.IdentityOnlyConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Notification;
import javax.management.NotificationListener;

public class ConfigServer implements IConfigServer
{
    private final DirectoryService m_service;
    private final boolean m_transacted;
    private final boolean m_cache;
    private final Map<String, ConfigBean> m_beans = new HashMap<>();
    private final Map<String, ConfigType> m_types = new HashMap<>();
    private final List<Object[]> m_pending = new ArrayList<>();
    private final List<ConfigBean> m_pendingBeans = new ArrayList<>();
    private final List<ConfigBean> m_created = new ArrayList<>();
    private final List<Object[]> m_listeners = new ArrayList<>();
    private NotificationListener m_notificationListener;

    /** @param cache keep one object per element path */
    public ConfigServer(DirectoryService service, boolean transacted, boolean cache)
    {
        m_service = service;
        m_transacted = transacted;
        m_cache = cache;
    }

    /**
     * Runs one directory operation; a failure comes as a ConfigServiceException. A refusal of the
     * directory (an IllegalArgumentException) comes with its reason as the text and no linked
     * exception, so the console shows that reason.
     */
    public Object call(String operation, Object... args) throws ConfigServiceException
    {
        try
        {
            return m_service.invoke(operation, args);
        }
        catch (ConfigServiceException e)
        {
            throw e;
        }
        catch (IllegalArgumentException e)
        {
            throw new ConfigServiceException(e.getMessage());
        }
        catch (Exception e)
        {
            throw new ConfigServiceException(e.getMessage() == null ? operation + " failed" : e.getMessage(), e);
        }
    }

    //---------------------------------------------------------------- connections and transactions

    public IConfigServer connect() throws ConfigServiceException
    {
        return new ConfigServer(m_service, false, m_cache);
    }

    public IConfigServer connectTransacted() throws ConfigServiceException
    {
        return new ConfigServer(m_service, true, true);
    }

    public boolean isTransacted()
    {
        return m_transacted;
    }

    public synchronized void commit() throws ConfigServiceException
    {
        for (ConfigBean bean : m_created)
            queueStore(bean);
        m_created.clear();
        List<Object[]> ops = new ArrayList<>(m_pending);
        List<ConfigBean> beans = new ArrayList<>(m_pendingBeans);
        m_pending.clear();
        m_pendingBeans.clear();
        if (!ops.isEmpty())
            stored(beans, (List)call("commit", new ArrayList<>(ops)));
    }

    public synchronized void rollback() throws ConfigServiceException
    {
        m_pending.clear();
        m_pendingBeans.clear();
        m_created.clear();
        m_beans.clear();
    }

    public void close() throws ConfigServiceException
    {
        close(false);
    }

    /** Drops the server's state and listeners; closeConnection also ends the domain connection. */
    public synchronized void close(boolean closeConnection) throws ConfigServiceException
    {
        rollback();
        m_listeners.clear();
        if (m_notificationListener != null)
        {
            try
            {
                m_service.removeNotificationListener(m_notificationListener);
            }
            catch (Exception e)
            {
                // the connection may be gone already
            }
            m_notificationListener = null;
        }
        if (closeConnection)
            m_service.getClient().disconnect();
    }

    /** Runs a change now, or queues it on a transacted server. */
    private Object change(Object... op) throws ConfigServiceException
    {
        if (m_transacted)
        {
            m_pending.add(op);
            m_pendingBeans.add(null);
            return null;
        }
        List single = new ArrayList();
        single.add(op);
        return ((List)call("commit", single)).get(0);
    }

    private void queueStore(ConfigBean bean)
    {
        m_pending.add(new Object[] { "store", bean.toRecord() });
        m_pendingBeans.add(bean);
    }

    private void stored(List<ConfigBean> beans, List results)
    {
        for (int i = 0; i < beans.size(); i++)
        {
            ConfigBean bean = beans.get(i);
            if (bean != null)
            {
                bean.stored(((Long)results.get(i)).longValue());
                if (m_cache)
                    m_beans.put(bean.getName(), bean);
            }
        }
    }

    /** Registers a configuration made through this server; a transacted server stores it on commit. */
    synchronized void created(ConfigBean bean)
    {
        if (m_transacted && !m_created.contains(bean))
            m_created.add(bean);
    }

    //---------------------------------------------------------------- reading

    public synchronized IConfigElement loadConfigElement(String path) throws ConfigServiceException
    {
        Map record = (Map)call("getElement", path);
        if (record == null)
        {
            m_beans.remove(path);
            return null;
        }
        return bean(record);
    }

    private ConfigBean bean(Map record) throws ConfigServiceException
    {
        String name = (String)record.get("name");
        ConfigBean bean = m_cache ? m_beans.get(name) : null;
        if (bean != null)
        {
            if (bean.getVersion() != ((Long)record.get("version")).longValue())
                bean.load(record);
            return bean;
        }
        bean = ConfigBean.fromRecord(this, record, type((String)record.get("type"), (String)record.get("releaseVersion")));
        if (m_cache)
        {
            m_beans.put(name, bean);
            if (!m_transacted)
                listen();
        }
        return bean;
    }

    private Set beans(List records) throws ConfigServiceException
    {
        Set<IConfigElement> set = new LinkedHashSet<>();
        for (Object record : records)
            set.add(bean((Map)record));
        return set;
    }

    synchronized void reload(ConfigBean bean) throws ConfigServiceException
    {
        Map record = (Map)call("getElement", bean.getName());
        if (record == null)
            throw new ConfigServiceException("'" + bean.getName() + "' no longer exists");
        bean.load(record);
    }

    /** The configuration a reference names. */
    Object resolveReference(String name)
    {
        try
        {
            IConfigElement element = loadConfigElement(name);
            if (element == null && IdentityOnlyConfigBean.isEnabled())
                return new IdentityOnlyConfigBean(name);
            return element;
        }
        catch (ConfigServiceException e)
        {
            if (IdentityOnlyConfigBean.isEnabled())
                return IdentityOnlyConfigBean.getUnIndentifiable();
            throw new ConfigServiceRuntimeException("Cannot load the referenced configuration " + name, e);
        }
    }

    public Set loadConfigElements(String folder) throws ConfigServiceException
    {
        return beans((List)call("getElements", "folder", folder));
    }

    public Set loadConfigElements(Query query) throws ConfigServiceException
    {
        return beans((List)call("getElements", from(query)));
    }

    public Set listConfigElements(String folder) throws ConfigServiceException
    {
        return new LinkedHashSet((List)call("listElementNames", "folder", folder));
    }

    public Set listConfigElements(Query query) throws ConfigServiceException
    {
        return new LinkedHashSet((List)call("listElementNames", from(query)));
    }

    /** The kind ("type", "folder" or "list") and value of a query's from clause. */
    private static Object[] from(Query query) throws ConfigServiceException
    {
        Object from = query.getFrom();
        if (from instanceof FromElementType)
            return new Object[] { "type", ((FromElementType)from).getType() };
        if (from instanceof FromFolder)
            return new Object[] { "folder", ((FromFolder)from).getFolder() };
        if (from instanceof FromElementList)
            return new Object[] { "list", ((FromElementList)from).getNames() };
        throw new ConfigServiceException("The query has no from clause");
    }

    public Set list(String folder) throws ConfigServiceException
    {
        Set<HashMap> children = new LinkedHashSet<>();
        for (Object o : (List)call("list", folder))
        {
            HashMap child = new HashMap((Map)o);
            Object identity = child.get("_ELEMENT_IDENTITY");
            if (identity != null)
                child.put("_ELEMENT_IDENTITY", new ElementIdentity((String)identity));
            children.add(child);
        }
        return children;
    }

    public boolean pathExists(String path)
    {
        try
        {
            return _pathExists(path);
        }
        catch (ConfigServiceException e)
        {
            throw new ConfigServiceRuntimeException(e.getMessage(), e);
        }
    }

    /** Whether a folder or element exists at the path. */
    public boolean _pathExists(String path) throws ConfigServiceException
    {
        return ((Boolean)call("exists", path)).booleanValue();
    }

    public synchronized IConfigType loadConfigType(String name, String version) throws ConfigServiceException
    {
        return type(name, version);
    }

    private ConfigType type(String name, String version) throws ConfigServiceException
    {
        String key = name + "/" + version;
        ConfigType type = m_types.get(key);
        if (type == null)
        {
            Map record = name == null ? null : (Map)call("getType", name, version);
            if (record == null)
            {
                if (name != null)
                    throw new ConfigServiceException("Unknown config type " + name + " version " + version);
                record = new HashMap();
                record.put("type", "map");
            }
            type = new ConfigType(record);
            m_types.put(key, type);
        }
        return type;
    }

    Set getPrototypeInstances(String name) throws ConfigServiceException
    {
        return new LinkedHashSet((List)call("getPrototypeInstances", name));
    }

    public HashMap getMetaAttributes(String path) throws ConfigServiceException
    {
        HashMap meta = (HashMap)call("getMeta", path);
        Object identity = meta.get("_ELEMENT_IDENTITY");
        if (identity != null)
            meta.put("_ELEMENT_IDENTITY", new ElementIdentity((String)identity));
        return meta;
    }

    public String logicalToStorage(String logicalPath) throws ConfigServiceException
    {
        return logicalPath;
    }

    public String storageToLogical(String storagePath) throws ConfigServiceException
    {
        return storagePath;
    }

    //---------------------------------------------------------------- changing

    public synchronized IConfigBean createConfigBean(String path, String type, String version, boolean prototype) throws ConfigServiceException
    {
        ConfigBean bean = ConfigBean.create(this, path, type(type, version), prototype);
        created(bean);
        return bean;
    }

    public synchronized void storeConfigElement(IConfigBean bean) throws ConfigServiceException
    {
        ConfigBean b = (ConfigBean)bean;
        m_created.remove(b);
        if (m_transacted)
        {
            queueStore(b);
            return;
        }
        List<ConfigBean> beans = new ArrayList<>();
        beans.add(b);
        List results = new ArrayList();
        results.add(change("store", b.toRecord()));
        stored(beans, results);
    }

    public synchronized void removeConfigElement(String path) throws ConfigServiceException
    {
        change("remove", path);
        m_beans.remove(path);
    }

    public synchronized void removeConfigElements(String[] paths) throws ConfigServiceException
    {
        for (String path : paths)
            removeConfigElement(path);
    }

    public synchronized void rename(String oldPath, String newPath) throws ConfigServiceException
    {
        change("rename", oldPath, newPath);
        forget(oldPath);
    }

    public void createFolder(String path) throws ConfigServiceException
    {
        createFolder(path, null, false);
    }

    public synchronized void createFolder(String path, Map metaAttributes, boolean createParents) throws ConfigServiceException
    {
        change("createFolder", path, metaAttributes == null ? null : new HashMap(metaAttributes), Boolean.valueOf(createParents));
    }

    public synchronized void deleteFolder(String path) throws ConfigServiceException
    {
        change("deleteFolder", path);
        forget(path);
    }

    public synchronized void setMetaAttributes(String path, HashMap metaAttributes) throws ConfigServiceException
    {
        change("setMeta", path, new HashMap(metaAttributes));
    }

    /** Drops the kept objects at or below a path. */
    private void forget(String path)
    {
        String folder = path.endsWith("/") ? path : path + "/";
        m_beans.keySet().removeIf(name -> name.equals(path) || name.startsWith(folder));
    }

    /** Sets the paths of an instance back to its template's values. */
    public synchronized void revertToTemplate(String name, IConfigPath[] paths) throws ConfigServiceException
    {
        ConfigBean bean = (ConfigBean)loadConfigElement(name);
        if (bean == null || bean.getPrototype() == null)
            throw new ConfigServiceException("'" + name + "' is not an instance of a template");
        ConfigBean prototype = (ConfigBean)bean.getPrototype();
        for (IConfigPath path : paths)
        {
            Object inherited = prototype.getAttribute(path);
            if (inherited == null)
                bean.removeAttribute(path);
            else
                bean.setAttribute(path, AttributeMapImpl.copyValue(inherited, bean));
        }
        storeConfigElement(bean);
    }

    //---------------------------------------------------------------- change notifications

    public synchronized void addConfigChangeListener(String folder, IConfigChangeListener listener, String type, Set names)
    {
        m_listeners.add(new Object[] { listener, folder, type, names });
        listen();
    }

    public synchronized void removeConfigChangeListener(IConfigChangeListener listener)
    {
        m_listeners.removeIf(l -> l[0] == listener);
    }

    private void listen()
    {
        if (m_notificationListener == null)
        {
            m_notificationListener = this::changed;
            try
            {
                m_service.addNotificationListener(m_notificationListener);
            }
            catch (Exception e)
            {
                m_notificationListener = null;
                throw new ConfigServiceRuntimeException("Cannot listen for directory changes", e);
            }
        }
    }

    /** Brings the kept objects up to date with a change in the directory. */
    private synchronized void refreshKept(String kind, String name)
    {
        if (kind.equals("DS.rename") || kind.equals("DS.folderDeleted"))
        {
            forget(name);
            return;
        }
        ConfigBean bean = m_beans.get(name);
        if (bean == null)
            return;
        try
        {
            Map record = kind.equals("DS.elementDeleted") ? null : (Map)call("getElement", name);
            if (record == null)
            {
                m_beans.remove(name);
                return;
            }
            if (bean.getVersion() != ((Long)record.get("version")).longValue())
                bean.load(record);
            for (ConfigBean instance : new ArrayList<>(m_beans.values()))
            {
                if (name.equals(instance.m_prototypeName))
                {
                    try
                    {
                        reload(instance);
                    }
                    catch (ConfigServiceException e)
                    {
                        m_beans.remove(instance.getName());
                    }
                }
            }
        }
        catch (ConfigServiceException e)
        {
            m_beans.remove(name);
        }
    }

    private void changed(Notification notification, Object handback)
    {
        Map data = (Map)notification.getUserData();
        String name = (String)data.get("name");
        String elementType = (String)data.get("type");
        ConfigChange change = new ConfigChange(name, (String)data.get("newName"), (Map)data.get("meta"));
        if (m_cache && !m_transacted)
            refreshKept(notification.getType(), name);
        List<Object[]> listeners;
        synchronized (this)
        {
            listeners = new ArrayList<>(m_listeners);
        }
        for (Object[] l : listeners)
        {
            String folder = (String)l[1];
            if ((folder != null && !name.startsWith(folder)) || (l[2] != null && !l[2].equals(elementType))
                || (l[3] != null && !((Set)l[3]).contains(name)))
                continue;
            IConfigChangeListener listener = (IConfigChangeListener)l[0];
            switch (notification.getType())
            {
                case "DS.elementAdded": listener.elementAdded(change); break;
                case "DS.elementUpdated": listener.elementUpdated(change); break;
                case "DS.elementDeleted": listener.elementDeleted(change); break;
                case "DS.folderAdded": listener.folderAdded(change); break;
                case "DS.folderDeleted": listener.folderDeleted(change); break;
                case "DS.rename": listener.rename(change); break;
                case "DS.metaAttributesChanged": listener.metaAttributesChanged(change); break;
                default: break;
            }
        }
    }
}
