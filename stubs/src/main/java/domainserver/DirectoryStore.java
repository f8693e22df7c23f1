/*
 * Stand-in for the domain's management server (not the real product): the directory service.
 * It holds the domain in memory: folders with meta attributes, typed configurations (attribute
 * maps and lists, references to other configurations), templates and their instances, files with
 * contents, users and groups (configurations of type MF_USER and MF_GROUP), the library entries
 * under /_MFLibrary, the config types and the management permissions. It is loaded from the seed
 * file (format: see stubs/domain.txt) and answers the "DS" operations of the client API
 * replacement; every change is announced to all sessions as a notification. The permissions
 * count: each session's user (and the groups that list the user) may read, write and delete only
 * what the configure permissions allow, and operate the runtime only as the manage permissions
 * allow (checkManage); a denial is a permission-denied exception.
 */
package domainserver;

import com.bradetec.mf.common.config.Reference;
import com.bradetec.mf.common.config.upgrade.ConfigUpgrade;
import com.bradetec.mf.common.security.ConfigurePermissionDeniedException;
import com.bradetec.mf.common.security.ManagePermissionDeniedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.management.Notification;

public class DirectoryStore implements Store
{
    /** Source of the directory's change notifications. */
    public static final String NOTIFICATION_SOURCE = "DS:ID=DIRECTORY SERVICE";
    private static final String TYPES_FOLDER = "/mx/configTypes";
    /** The configure permissions the operations need (allow bits; each deny bit is one place higher). */
    private static final int READ = 1, WRITE = 4, DELETE = 16;

    private String m_domain = "Domain1";
    private String m_version = "7.6";
    private String m_domainElement = "/_MFDomain";
    private TreeMap<String, HashMap<String, Object>> m_folders = new TreeMap<>();
    private TreeMap<String, HashMap<String, Object>> m_elements = new TreeMap<>();
    private final TreeMap<String, HashMap<String, Object>> m_types = new TreeMap<>();
    private final HashMap<String, ArrayList<Object[]>> m_permissions = new HashMap<>();
    private final HashMap<String, ArrayList<Object[]>> m_defaultPermissions = new HashMap<>();
    private DomainServer m_server;
    /** The user of the session whose operation runs; null while seeding and for the runtime's own reads. */
    private String m_user;
    private long m_sequence;
    private List<Notification> m_changes = new ArrayList<>();

    public DirectoryStore(File seed) throws Exception
    {
        m_folders.put("/", new HashMap<>());
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        for (Block block : parse(text))
        {
            try
            {
                seed(block);
            }
            catch (RuntimeException e)
            {
                throw new IllegalArgumentException(seed + " line " + block.line + ": " + e.getMessage(), e);
            }
        }
        m_changes.clear();
        m_permissions.forEach((key, entries) -> m_defaultPermissions.put(key, new ArrayList<>(entries)));
    }

    /** The server that carries the change notifications to the sessions. */
    public void setServer(DomainServer server)
    {
        m_server = server;
    }

    public synchronized String getDomainName()
    {
        return m_domain;
    }

    public synchronized boolean checkUser(String user, String password)
    {
        for (HashMap<String, Object> e : m_elements.values())
        {
            Map a = attributes(e);
            if ("MF_USER".equals(e.get("type")) && user != null && user.equals(a.get("USER_NAME"))
                && password != null && password.equals(a.get("PASSWORD")))
                return true;
        }
        return false;
    }

    /** Config paths of the container configurations. */
    public synchronized List<String> getContainers()
    {
        List<String> containers = new ArrayList<>();
        for (HashMap<String, Object> e : m_elements.values())
        {
            if ("MF_CONTAINER".equals(e.get("type")) && !Boolean.TRUE.equals(e.get("isPrototype")))
                containers.add((String)e.get("name"));
        }
        return containers;
    }

    /** Component name -> config path of the component's configuration hosted by the container. */
    public synchronized Map<String, String> getComponents(String containerPath)
    {
        Map<String, String> components = new LinkedHashMap<>();
        HashMap<String, Object> e = m_elements.get(norm(containerPath));
        Object entries = e == null ? null : attributes(e).get("COMPONENTS");
        if (entries instanceof Map)
        {
            for (Object key : ((Map)entries).keySet())
            {
                Object entry = ((Map)entries).get(key);
                Object ref = entry instanceof Map ? ((Map)entry).get("CONFIG_REF") : null;
                if (ref instanceof Reference)
                    components.put((String)key, ((Reference)ref).getElementName());
            }
        }
        return components;
    }

    public synchronized String getType(String configPath)
    {
        HashMap<String, Object> e = m_elements.get(norm(configPath));
        return e == null ? null : (String)e.get("type");
    }

    /** A copy of the configuration's attributes (an instance's merged with its template's). */
    public synchronized Map<String, Object> getAttributes(String configPath)
    {
        HashMap<String, Object> e = m_elements.get(norm(configPath));
        return e == null ? new HashMap<>() : attributes(e);
    }

    /** The default the configuration's type gives the attribute, or null. */
    public synchronized Object getDefault(String configPath, String attribute)
    {
        HashMap<String, Object> e = m_elements.get(norm(configPath));
        HashMap<String, Object> type = e == null ? null : type((String)e.get("type"), (String)e.get("releaseVersion"));
        Map<?, ?> d = type == null ? null : (Map<?, ?>)((Map<?, ?>)type.get("attributes")).get(attribute);
        return d == null ? null : ((Map<?, ?>)d.get("properties")).get("mx.config.default");
    }

    //---------------------------------------------------------------- operations

    public Object invoke(String session, String target, String operation, Object[] args) throws Exception
    {
        List<Notification> changes = new ArrayList<>();
        String user = m_server == null ? null : m_server.getUser(session);
        try
        {
            synchronized (this)
            {
                try
                {
                    m_user = user;
                    return run(operation, args);
                }
                finally
                {
                    m_user = null;
                    changes = m_changes;
                    m_changes = new ArrayList<>();
                }
            }
        }
        finally
        {
            // sent outside the lock, so the server's session lock is never taken inside this one
            if (m_server != null)
            {
                for (Notification n : changes)
                    m_server.notifyAll(n);
            }
        }
    }

    private Object run(String op, Object[] a) throws Exception
    {
        switch (op)
        {
            case "getVersion": return m_version;
            case "getElement": return copy(read(m_elements.get(norm((String)a[0]))));
            case "getElements": return getElements((String)a[0], a[1]);
            case "listElementNames": return names(select((String)a[0], a[1]));
            case "list": checkConfigure(norm((String)a[0]), true, READ); return list(norm((String)a[0]));
            case "exists": return Boolean.valueOf(exists(norm((String)a[0])));
            case "describe": return describe(norm((String)a[0]));
            case "getType": return copy(type((String)a[0], (String)a[1]));
            case "getMeta": return getMeta(norm((String)a[0]));
            case "getPrototypeInstances": return instancesOf(norm((String)a[0]));
            case "getReferences": return references(configOf(norm((String)a[0])));
            case "commit": return commit((List)a[0]);
            case "export": return export((String[])a[0], ((Boolean)a[1]).booleanValue(), ((Boolean)a[2]).booleanValue());
            case "import": importTexts((List)a[0], ((Boolean)a[1]).booleanValue()); return null;
            case "importType": importType((String)a[0], (String)a[1], ((Boolean)a[2]).booleanValue()); return null;
            case "repairReferences": repairReferences(); return null;
            case "upgrade": upgrade(norm((String)a[0]), (String)a[1], (String)a[2]); return null;
            case "exportDirectoryToXML": return toXML(norm((String)a[0]));
            case "dumpContentsToXML": dump(); return null;
            case "listFolders": return listFolders(norm((String)a[0]));
            case "listElements": return listElements(norm((String)a[0]));
            case "getDomainElement": return copy(m_elements.get(m_domainElement));
            case "setDomainElement": setDomainElement((Map)a[0]); return null;
            case "getManagementPermissions": return getPermissions((String[])a[0], (String)a[1]);
            case "setManagementPermissions": setPermissions((String[])a[0], (String)a[1], (List)a[2]); return null;
            case "removeManagementPermissions": removePermissions((String[])a[0], (String)a[1], (String[][])a[2]); return null;
            case "removeAllManagementPermissions": m_permissions.clear(); return null;
            case "setDefaultManagementPermissions": setDefaultPermissions(); return null;
            default: throw new UnsupportedOperationException("Unknown directory operation " + op);
        }
    }

    //---------------------------------------------------------------- reading

    private static String norm(String path)
    {
        String p = path.trim();
        if (!p.startsWith("/"))
            p = "/" + p;
        while (p.length() > 1 && p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        return p;
    }

    private static String parent(String path)
    {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String child(String folder, String name)
    {
        return folder.equals("/") ? "/" + name : folder + "/" + name;
    }

    private boolean exists(String path)
    {
        return m_folders.containsKey(path) || m_elements.containsKey(path);
    }

    private HashMap<String, Object> describe(String path)
    {
        if (!exists(path))
            return null;
        HashMap<String, Object> d = new HashMap<>();
        d.put("name", path);
        d.put("folder", Boolean.valueOf(m_folders.containsKey(path)));
        d.put("type", m_elements.containsKey(path) ? m_elements.get(path).get("type") : null);
        return d;
    }

    private List<HashMap<String, Object>> select(String kind, Object value)
    {
        List<HashMap<String, Object>> found = new ArrayList<>();
        switch (kind)
        {
            case "type":
                for (HashMap<String, Object> e : m_elements.values())
                {
                    if (value.equals(e.get("type")))
                        found.add(e);
                }
                break;
            case "folder":
                String folder = norm((String)value);
                for (HashMap<String, Object> e : m_elements.values())
                {
                    if (parent((String)e.get("name")).equals(folder))
                        found.add(e);
                }
                break;
            case "list":
                for (String name : (String[])value)
                {
                    HashMap<String, Object> e = m_elements.get(norm(name));
                    if (e != null)
                        found.add(e);
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown query " + kind);
        }
        return found;
    }

    private ArrayList<Object> getElements(String kind, Object value)
    {
        ArrayList<Object> records = new ArrayList<>();
        for (HashMap<String, Object> e : select(kind, value))
            records.add(copy(read(e)));
        return records;
    }

    private static ArrayList<String> names(List<HashMap<String, Object>> elements)
    {
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, Object> e : elements)
            names.add((String)e.get("name"));
        return names;
    }

    private ArrayList<HashMap<String, Object>> list(String folder)
    {
        if (!m_folders.containsKey(folder))
            throw new IllegalArgumentException("There is no folder " + folder);
        ArrayList<HashMap<String, Object>> children = new ArrayList<>();
        for (String f : m_folders.keySet())
        {
            if (!f.equals("/") && parent(f).equals(folder))
                children.add(getMeta(f));
        }
        for (HashMap<String, Object> e : select("folder", folder))
            children.add(getMeta((String)e.get("name")));
        return children;
    }

    /** The meta attributes with the key naming the folder or element (its path), as list gives them. */
    private HashMap<String, Object> getMeta(String path)
    {
        HashMap<String, Object> meta;
        if (m_folders.containsKey(path))
        {
            meta = copy(m_folders.get(path));
            meta.put("_FOLDER_NAME", path);
            return meta;
        }
        if (m_elements.containsKey(path))
        {
            meta = copy((HashMap)m_elements.get(path).get("meta"));
            meta.put("_ELEMENT_IDENTITY", path);
            return meta;
        }
        throw new IllegalArgumentException("There is no folder or element " + path);
    }

    /** The type of the name and version; the newest version when version is null. */
    private HashMap<String, Object> type(String name, String version)
    {
        if (version != null)
            return m_types.get(name + "/" + version);
        HashMap<String, Object> newest = null;
        for (HashMap<String, Object> t : m_types.values())
        {
            if (t.get("name").equals(name) && (newest == null || ConfigUpgrade.compare((String)t.get("version"), (String)newest.get("version")) > 0))
                newest = t;
        }
        return newest;
    }

    private ArrayList<String> instancesOf(String prototype)
    {
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, Object> e : m_elements.values())
        {
            if (prototype.equals(e.get("prototype")))
                names.add((String)e.get("name"));
        }
        return names;
    }

    /** The configuration a path stands for: itself, or the "_Default" configuration of a folder. */
    private String configOf(String path)
    {
        if (m_folders.containsKey(path) && m_elements.containsKey(child(path, "_Default")))
            return child(path, "_Default");
        if (!m_elements.containsKey(path))
            throw new IllegalArgumentException("There is no configuration " + path);
        return path;
    }

    /** The configurations an element references, its template first. */
    private ArrayList<String> references(String name)
    {
        LinkedHashSet<String> refs = new LinkedHashSet<>();
        HashMap<String, Object> e = m_elements.get(name);
        if (e.get("prototype") != null)
            refs.add((String)e.get("prototype"));
        collectReferences(e.get("attributes"), refs);
        return new ArrayList<>(refs);
    }

    private static void collectReferences(Object value, Set<String> refs)
    {
        if (value instanceof Reference)
            refs.add(((Reference)value).getElementName());
        else if (value instanceof Map)
        {
            for (Object v : ((Map)value).values())
                collectReferences(v, refs);
        }
        else if (value instanceof List)
        {
            for (Object v : (List)value)
                collectReferences(v, refs);
        }
    }

    /** An element's attributes; an instance's are its template's overlaid with its own. */
    private HashMap<String, Object> attributes(HashMap<String, Object> e)
    {
        HashMap<String, Object> own = copy((HashMap)e.get("attributes"));
        HashMap<String, Object> prototype = e.get("prototype") == null ? null : m_elements.get(e.get("prototype"));
        if (prototype == null)
            return own;
        HashMap<String, Object> merged = attributes(prototype);
        overlay(merged, own);
        return merged;
    }

    private static void overlay(Map target, Map own)
    {
        for (Object key : own.keySet())
        {
            Object value = own.get(key);
            if (value instanceof Map && target.get(key) instanceof Map)
                overlay((Map)target.get(key), (Map)value);
            else
                target.put(key, value);
        }
    }

    /** A deep copy of a record or value. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T value)
    {
        if (value instanceof Map)
        {
            HashMap<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>)value).entrySet())
                map.put(e.getKey(), copy(e.getValue()));
            return (T)map;
        }
        if (value instanceof List)
        {
            ArrayList<Object> list = new ArrayList<>();
            for (Object v : (List<?>)value)
                list.add(copy(v));
            return (T)list;
        }
        if (value instanceof byte[])
            return (T)((byte[])value).clone();
        return value;
    }

    //---------------------------------------------------------------- changing

    /** Applies all changes or, when one fails, none. */
    private ArrayList<Object> commit(List ops)
    {
        Map<String, HashMap<String, Object>> folders = copy((Map<String, HashMap<String, Object>>)m_folders);
        TreeMap<String, HashMap<String, Object>> elements = new TreeMap<>(m_elements);
        int notified = m_changes.size();
        try
        {
            ArrayList<Object> results = new ArrayList<>();
            for (Object o : ops)
                results.add(apply((Object[])o));
            return results;
        }
        catch (RuntimeException e)
        {
            m_folders = new TreeMap<>(folders);
            m_elements = elements;
            m_changes.subList(notified, m_changes.size()).clear();
            throw e;
        }
    }

    private Object apply(Object[] op)
    {
        switch ((String)op[0])
        {
            case "store": return Long.valueOf(store(copy((HashMap<String, Object>)op[1]), false));
            case "remove": remove(norm((String)op[1])); return null;
            case "rename": rename(norm((String)op[1]), norm((String)op[2])); return null;
            case "createFolder": createFolder(norm((String)op[1]), (Map)op[2], ((Boolean)op[3]).booleanValue()); return null;
            case "deleteFolder": deleteFolder(norm((String)op[1])); return null;
            case "setMeta": setMeta(norm((String)op[1]), (Map)op[2]); return null;
            default: throw new IllegalArgumentException("Unknown change " + op[0]);
        }
    }

    private void changed(String kind, String name, String newName, Map meta, String type)
    {
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", name);
        data.put("newName", newName);
        data.put("meta", meta == null ? null : copy(meta));
        data.put("type", type);
        Notification n = new Notification("DS." + kind, NOTIFICATION_SOURCE, ++m_sequence, System.currentTimeMillis(), kind + " " + name);
        n.setUserData(data);
        m_changes.add(n);
    }

    /**
     * Stores a record. An existing element is replaced only when the record carries its current
     * version (or force is set); a new one gets version 1.
     * @return the element's new version
     */
    private long store(HashMap<String, Object> record, boolean force)
    {
        String name = norm((String)record.get("name"));
        record.put("name", name);
        checkConfigure(name, false, WRITE);
        if (m_folders.containsKey(name))
            throw new IllegalArgumentException("A folder " + name + " exists already");
        if (!m_folders.containsKey(parent(name)))
            throw new IllegalArgumentException("There is no folder " + parent(name));
        String type = (String)record.get("type");
        if (type != null && !m_types.containsKey(type + "/" + record.get("releaseVersion")))
            throw new IllegalArgumentException("Unknown config type " + type + " version " + record.get("releaseVersion"));
        String prototype = (String)record.get("prototype");
        if (prototype != null && (!m_elements.containsKey(prototype) || !Boolean.TRUE.equals(m_elements.get(prototype).get("isPrototype"))))
            throw new IllegalArgumentException("There is no template " + prototype);
        HashMap<String, Object> old = m_elements.get(name);
        long version;
        if (old == null)
            version = 1;
        else
        {
            long given = record.get("version") == null ? 0 : ((Long)record.get("version")).longValue();
            long current = ((Long)old.get("version")).longValue();
            if (!force && given == 0)
                throw new IllegalArgumentException("A configuration " + name + " exists already");
            if (!force && given != current)
                throw new IllegalArgumentException(name + " was changed by another user; refresh it and try again");
            version = current + 1;
        }
        record.put("version", Long.valueOf(version));
        if (record.get("meta") == null)
            record.put("meta", new HashMap<>());
        if (record.get("attributes") == null)
            record.put("attributes", new HashMap<>());
        m_elements.put(name, record);
        Map meta = (Map)record.get("meta");
        if (old == null)
            changed("elementAdded", name, null, meta, type);
        else
        {
            // the new meta attributes first, so the update that follows shows them
            if (!meta.equals(old.get("meta")))
                changed("metaAttributesChanged", name, null, meta, type);
            changed("elementUpdated", name, null, meta, type);
        }
        return version;
    }

    private void remove(String path)
    {
        HashMap<String, Object> e = m_elements.get(path);
        if (e == null)
            return;
        checkConfigure(path, false, DELETE);
        if (Boolean.TRUE.equals(e.get("isPrototype")) && !instancesOf(path).isEmpty())
            throw new IllegalArgumentException("The template " + path + " still has instances");
        m_elements.remove(path);
        changed("elementDeleted", path, null, (Map)e.get("meta"), (String)e.get("type"));
    }

    /** Moves an element, or a folder with all it holds, and points the references at the new place. */
    private void rename(String from, String to)
    {
        if (!exists(from))
            throw new IllegalArgumentException("There is no folder or element " + from);
        if (exists(to))
            throw new IllegalArgumentException(to + " exists already");
        if (!m_folders.containsKey(parent(to)))
            throw new IllegalArgumentException("There is no folder " + parent(to));
        if (m_folders.containsKey(from) && (to + "/").startsWith(from + "/"))
            throw new IllegalArgumentException("A folder cannot move into itself");
        // a move takes the folder or element away from its place and writes it at the new one
        checkConfigure(from, m_folders.containsKey(from), DELETE);
        checkConfigure(to, m_folders.containsKey(from), WRITE);
        Map meta;
        String type = null;
        if (m_folders.containsKey(from))
        {
            meta = m_folders.get(from);
            for (String f : new ArrayList<>(m_folders.keySet()))
            {
                if (f.equals(from) || f.startsWith(from + "/"))
                    m_folders.put(to + f.substring(from.length()), m_folders.remove(f));
            }
        }
        else
        {
            meta = (Map)m_elements.get(from).get("meta");
            type = (String)m_elements.get(from).get("type");
        }
        TreeMap<String, HashMap<String, Object>> moved = new TreeMap<>();
        for (HashMap<String, Object> old : m_elements.values())
        {
            HashMap<String, Object> e = copy(old);
            String name = (String)e.get("name");
            if (name.equals(from) || name.startsWith(from + "/"))
                e.put("name", to + name.substring(from.length()));
            String prototype = (String)e.get("prototype");
            if (prototype != null && (prototype.equals(from) || prototype.startsWith(from + "/")))
                e.put("prototype", to + prototype.substring(from.length()));
            e.put("attributes", moveReferences(e.get("attributes"), from, to));
            moved.put((String)e.get("name"), e);
        }
        m_elements = moved;
        changed("rename", from, to, meta, type);
    }

    private static Object moveReferences(Object value, String from, String to)
    {
        if (value instanceof Reference)
        {
            String name = ((Reference)value).getElementName();
            if (name.equals(from) || name.startsWith(from + "/"))
                return new Reference(to + name.substring(from.length()));
            return value;
        }
        if (value instanceof Map)
        {
            Map<Object, Object> map = (Map<Object, Object>)value;
            for (Map.Entry<Object, Object> e : map.entrySet())
                e.setValue(moveReferences(e.getValue(), from, to));
        }
        else if (value instanceof List)
        {
            List<Object> list = (List<Object>)value;
            for (int i = 0; i < list.size(); i++)
                list.set(i, moveReferences(list.get(i), from, to));
        }
        return value;
    }

    private void createFolder(String path, Map meta, boolean createParents)
    {
        checkConfigure(path, true, WRITE);
        if (m_elements.containsKey(path))
            throw new IllegalArgumentException("An element " + path + " exists already");
        if (m_folders.containsKey(path))
            throw new IllegalArgumentException("A folder " + path + " exists already");
        if (!m_folders.containsKey(parent(path)))
        {
            if (!createParents)
                throw new IllegalArgumentException("There is no folder " + parent(path));
            createFolder(parent(path), null, true);
        }
        HashMap<String, Object> folderMeta = meta == null ? new HashMap<>() : new HashMap<>(meta);
        m_folders.put(path, folderMeta);
        changed("folderAdded", path, null, folderMeta, null);
    }

    private void deleteFolder(String path)
    {
        if (path.equals("/"))
            throw new IllegalArgumentException("The root folder cannot be deleted");
        if (!m_folders.containsKey(path))
            throw new IllegalArgumentException("There is no folder " + path);
        checkConfigure(path, true, DELETE);
        if (!list(path).isEmpty())
            throw new IllegalArgumentException("The folder " + path + " is not empty");
        Map meta = m_folders.remove(path);
        changed("folderDeleted", path, null, meta, null);
    }

    private void setMeta(String path, Map meta)
    {
        checkConfigure(path, m_folders.containsKey(path), WRITE);
        String type = null;
        if (m_folders.containsKey(path))
            m_folders.put(path, new HashMap<>(meta));
        else if (m_elements.containsKey(path))
        {
            HashMap<String, Object> e = copy(m_elements.get(path));
            e.put("meta", new HashMap<>(meta));
            e.put("version", Long.valueOf(((Long)e.get("version")).longValue() + 1));
            m_elements.put(path, e);
            type = (String)e.get("type");
        }
        else
            throw new IllegalArgumentException("There is no folder or element " + path);
        changed("metaAttributesChanged", path, null, meta, type);
    }

    private void setDomainElement(Map attributes)
    {
        HashMap<String, Object> e = copy(m_elements.get(m_domainElement));
        e.put("attributes", new HashMap<>(attributes));
        store(e, true);
    }

    /** Removes references to elements that do not exist. */
    private void repairReferences()
    {
        for (String name : new ArrayList<>(m_elements.keySet()))
        {
            HashMap<String, Object> e = copy(m_elements.get(name));
            int[] count = new int[1];
            e.put("attributes", dropDangling(e.get("attributes"), count));
            if (count[0] > 0)
                store(e, true);
        }
    }

    private Object dropDangling(Object value, int[] count)
    {
        if (value instanceof Map)
        {
            Map map = (Map)value;
            for (Object key : new ArrayList<>(map.keySet()))
            {
                Object v = map.get(key);
                if (v instanceof Reference && !m_elements.containsKey(((Reference)v).getElementName()))
                {
                    map.remove(key);
                    count[0]++;
                }
                else
                    dropDangling(v, count);
            }
        }
        else if (value instanceof List)
        {
            List list = (List)value;
            for (int i = list.size() - 1; i >= 0; i--)
            {
                Object v = list.get(i);
                if (v instanceof Reference && !m_elements.containsKey(((Reference)v).getElementName()))
                {
                    list.remove(i);
                    count[0]++;
                }
                else
                    dropDangling(v, count);
            }
        }
        return value;
    }

    /**
     * Brings a configuration (or a folder's "_Default" one and the folder) to a product version
     * and to the newest version of its type, dropping attributes that type no longer has.
     */
    private void upgrade(String path, String productVersion, String controlNumber)
    {
        String name = configOf(path);
        HashMap<String, Object> e = copy(m_elements.get(name));
        HashMap<String, Object> newest = type((String)e.get("type"), null);
        Map meta = (Map)e.get("meta");
        meta.put("PRODUCT_VERSION", productVersion);
        if (newest != null)
        {
            e.put("releaseVersion", newest.get("version"));
            meta.put("CONFIG_VERSION", newest.get("version"));
            Map described = (Map)newest.get("attributes");
            ((Map)e.get("attributes")).keySet().retainAll(described.keySet());
            if (controlNumber != null && controlNumber.trim().length() > 0 && described.containsKey("CONTROL_NUMBER"))
                ((Map)e.get("attributes")).put("CONTROL_NUMBER", controlNumber.trim());
        }
        store(e, true);
        if (!name.equals(path))
        {
            HashMap<String, Object> folderMeta = new HashMap<>(m_folders.get(path));
            folderMeta.putAll(meta);
            setMeta(path, folderMeta);
        }
    }

    //---------------------------------------------------------------- management permissions

    private static void checkPermissionType(String type)
    {
        if (!"configure".equals(type) && !"manage".equals(type))
            throw new IllegalArgumentException("Unknown permission type " + type);
    }

    private ArrayList<ArrayList<Object[]>> getPermissions(String[] paths, String type)
    {
        checkPermissionType(type);
        ArrayList<ArrayList<Object[]>> result = new ArrayList<>();
        for (String path : paths)
        {
            // the console reads a path's configure permissions to learn whether it may read the path
            if (type.equals("configure"))
                checkConfigure(norm(path), m_folders.containsKey(norm(path)), READ);
            ArrayList<Object[]> entries = new ArrayList<>();
            for (Object[] entry : m_permissions.getOrDefault(type + "|" + norm(path), new ArrayList<>()))
                entries.add(entry.clone());
            result.add(entries);
        }
        return result;
    }

    private void setPermissions(String[] paths, String type, List perPath)
    {
        checkPermissionType(type);
        for (int i = 0; i < paths.length; i++)
        {
            for (Object o : (List)perPath.get(i))
            {
                Object[] entry = (Object[])o;
                short principalType = ((Short)entry[1]).shortValue();
                if (entry[0] == null || ((String)entry[0]).trim().length() == 0 || (principalType != 1 && principalType != 2))
                    throw new IllegalArgumentException("A permission needs a user (1) or group (2) principal");
                removePermission(type + "|" + norm(paths[i]), (String)entry[0]);
                m_permissions.computeIfAbsent(type + "|" + norm(paths[i]), k -> new ArrayList<>()).add(entry.clone());
            }
        }
    }

    private void removePermissions(String[] paths, String type, String[][] principals)
    {
        checkPermissionType(type);
        for (int i = 0; i < paths.length; i++)
        {
            for (String principal : principals[i])
                removePermission(type + "|" + norm(paths[i]), principal);
        }
    }

    private void removePermission(String key, String principal)
    {
        List<Object[]> entries = m_permissions.get(key);
        if (entries != null)
            entries.removeIf(e -> e[0].equals(principal));
    }

    /** The element after checking that the session's user may read it. */
    private HashMap<String, Object> read(HashMap<String, Object> e)
    {
        if (e != null)
            checkConfigure((String)e.get("name"), false, READ);
        return e;
    }

    /**
     * Refuses an operation on a folder or element unless the session's user may do it (allow is
     * a configure permission bit). The path's own permissions decide, else those of the nearest
     * folder above that say anything of it for the user or the user's groups; where none do, it
     * is allowed. Scope bits of a folder's entries: 1 the folder, 2 its subfolders, 8 its
     * configurations and files (with 2 also those of its subfolders); 4 an element's own entries.
     */
    private void checkConfigure(String path, boolean folder, int allow)
    {
        if (m_user == null)
            return;
        for (String at = path; ; at = parent(at))
        {
            int scope = at.equals(path) ? (folder ? 1 : 4) : folder ? 2 : parent(path).equals(at) ? 8 : 8 | 2;
            Boolean allowed = decide(m_user, "configure|" + at, scope, allow);
            if (Boolean.FALSE.equals(allowed))
                throw new ConfigurePermissionDeniedException(m_user + " is denied permission " + allow + " on " + path, allow, path);
            if (allowed != null || at.equals("/"))
                return;
        }
    }

    /**
     * Refuses a runtime operation unless the user may do it (allow is a manage permission bit) on
     * the container or on the component it hosts, each named by its configuration's path
     * (component null for the container itself). The component's own permissions decide, else
     * the container's, else those of the nearest folder above the container's (or component's)
     * configuration that say anything of it for the user or the user's groups; where none do, it
     * is allowed. Scope bits: a component's own entries 8; a container's 2 itself, 16 its
     * components; a folder's 4 its containers, 16 its components, 1 also those of its subfolders.
     */
    public synchronized void checkManage(String user, String container, String component, int allow, String target)
    {
        Boolean allowed = component == null ? null : decide(user, "manage|" + component, 8, allow);
        if (allowed == null)
            allowed = decide(user, "manage|" + container, component == null ? 2 : 16, allow);
        String path = component == null ? container : component;
        for (String at = parent(path); allowed == null; at = parent(at))
        {
            allowed = decide(user, "manage|" + at, (component == null ? 4 : 16) | (at.equals(parent(path)) ? 0 : 1), allow);
            if (at.equals("/"))
                break;
        }
        if (Boolean.FALSE.equals(allowed))
            throw new ManagePermissionDeniedException(user + " is denied permission " + allow + " on " + target, allow, target);
    }

    /**
     * What the entries under the key of the user and the user's groups whose scope covers the
     * given scope bits say of the permission: FALSE when one denies it, TRUE when one allows it,
     * null when none says anything.
     */
    private Boolean decide(String user, String key, int scope, int allow)
    {
        Boolean allowed = null;
        for (Object[] entry : m_permissions.getOrDefault(key, new ArrayList<>()))
        {
            int bits = ((Integer)entry[3]).intValue();
            if ((((Integer)entry[2]).intValue() & scope) != scope || !isPrincipal(user, (String)entry[0], ((Short)entry[1]).shortValue()))
                continue;
            if ((bits & allow << 1) != 0)
                return Boolean.FALSE;
            if ((bits & allow) != 0)
                allowed = Boolean.TRUE;
        }
        return allowed;
    }

    /** Whether the principal (type 1 a user, 2 a group) is the user or a group that lists the user. */
    private boolean isPrincipal(String user, String principal, short type)
    {
        if (type == 1)
            return principal.equals(user);
        for (HashMap<String, Object> e : m_elements.values())
        {
            if (!"MF_GROUP".equals(e.get("type")))
                continue;
            Map a = attributes(e);
            if (principal.equals(a.get("GROUP_NAME")) && a.get("GROUP_MEMBERS") instanceof List && ((List)a.get("GROUP_MEMBERS")).contains(user))
                return true;
        }
        return false;
    }

    /** The seed's permissions again, in place of any set since on the same paths. */
    private void setDefaultPermissions()
    {
        m_defaultPermissions.forEach((key, entries) -> m_permissions.put(key, new ArrayList<>(entries)));
    }

    //---------------------------------------------------------------- config type listing

    /** Folders of a folder; below /mx/configTypes one per type version. */
    private ArrayList<String> listFolders(String folder)
    {
        Set<String> names = new TreeSet<>();
        if (folder.equals(TYPES_FOLDER))
        {
            for (HashMap<String, Object> t : m_types.values())
                names.add(child(TYPES_FOLDER, (String)t.get("version")));
        }
        else
        {
            for (String f : m_folders.keySet())
            {
                if (!f.equals("/") && parent(f).equals(folder))
                    names.add(f);
            }
        }
        return new ArrayList<>(names);
    }

    /** Elements of a folder; below /mx/configTypes/version the types of that version. */
    private ArrayList<String> listElements(String folder)
    {
        if (!parent(folder).equals(TYPES_FOLDER))
            return names(select("folder", folder));
        ArrayList<String> names = new ArrayList<>();
        String version = folder.substring(TYPES_FOLDER.length() + 1);
        for (HashMap<String, Object> t : m_types.values())
        {
            if (t.get("version").equals(version))
                names.add(child(folder, (String)t.get("name")));
        }
        return names;
    }

    //---------------------------------------------------------------- export and import

    private LinkedHashMap<String, String> export(String[] paths, boolean recursive, boolean withReferences)
    {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String p : paths)
        {
            String path = norm(p);
            if (m_elements.containsKey(path))
                names.add(path);
            else if (m_folders.containsKey(path))
            {
                for (String name : m_elements.keySet())
                {
                    if (parent(name).equals(path) || (recursive && name.startsWith(child(path, ""))))
                        names.add(name);
                }
            }
            else
                throw new IllegalArgumentException("There is no folder or element " + path);
        }
        if (withReferences)
        {
            List<String> todo = new ArrayList<>(names);
            for (int i = 0; i < todo.size(); i++)
            {
                for (String ref : references(todo.get(i)))
                {
                    if (m_elements.containsKey(ref) && names.add(ref))
                        todo.add(ref);
                }
            }
        }
        for (String name : names)
            read(m_elements.get(name));
        // templates before their instances, so an import can store them in order
        LinkedHashMap<String, String> texts = new LinkedHashMap<>();
        for (String name : names)
        {
            if (Boolean.TRUE.equals(m_elements.get(name).get("isPrototype")))
                texts.put(name, write(m_elements.get(name)));
        }
        for (String name : names)
            texts.putIfAbsent(name, write(m_elements.get(name)));
        return texts;
    }

    private void importTexts(List texts, boolean overwrite)
    {
        List<Block> blocks = new ArrayList<>();
        for (Object text : texts)
            blocks.addAll(parse((String)text));
        blocks.sort((a, b) -> Boolean.compare(!a.words[0].equals("template"), !b.words[0].equals("template")));
        for (Block block : blocks)
        {
            HashMap<String, Object> record = element(block);
            String name = (String)record.get("name");
            if (m_elements.containsKey(name) && !overwrite)
                continue;
            if (!m_folders.containsKey(parent(name)))
                createFolder(parent(name), null, true);
            store(record, true);
        }
    }

    private void importType(String text, String namespace, boolean overwrite)
    {
        for (Block block : parse(text))
        {
            if (!block.words[0].equals("type"))
                throw new IllegalArgumentException("Line " + block.line + ": not a type");
            HashMap<String, Object> type = type(block);
            String key = type.get("name") + "/" + type.get("version");
            if (m_types.containsKey(key) && !overwrite)
                throw new IllegalArgumentException("The type " + type.get("name") + " version " + type.get("version") + " exists already");
            type.put("namespace", namespace);
            m_types.put(key, type);
        }
    }

    //---------------------------------------------------------------- the text format

    /** One block of the text format: a header line and its indented "key = value" lines. */
    private static final class Block
    {
        final String[] words;
        final int line;
        final List<String[]> entries = new ArrayList<>();

        Block(String[] words, int line)
        {
            this.words = words;
            this.line = line;
        }

        String get(String key)
        {
            for (String[] e : entries)
            {
                if (e[0].equals(key))
                    return e[1];
            }
            return null;
        }
    }

    private static List<Block> parse(String text)
    {
        List<Block> blocks = new ArrayList<>();
        Block current = null;
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++)
        {
            String line = lines[i];
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            if (!Character.isWhitespace(line.charAt(0)))
            {
                current = new Block(words(line.trim()), i + 1);
                blocks.add(current);
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq < 0)
                throw new IllegalArgumentException("Line " + (i + 1) + ": expected \"key = value\" under a block");
            current.entries.add(new String[] { line.substring(0, eq).trim(), unescape(line.substring(eq + 1).trim()) });
        }
        return blocks;
    }

    /** The words of a header; a word holding spaces is written in double quotes. */
    private static String[] words(String line)
    {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length())
        {
            if (Character.isWhitespace(line.charAt(i)))
                i++;
            else if (line.charAt(i) == '"')
            {
                int end = line.indexOf('"', i + 1);
                if (end < 0)
                    throw new IllegalArgumentException("Unclosed quote in " + line);
                words.add(line.substring(i + 1, end));
                i = end + 1;
            }
            else
            {
                int end = i;
                while (end < line.length() && !Character.isWhitespace(line.charAt(end)))
                    end++;
                words.add(line.substring(i, end));
                i = end;
            }
        }
        return words.toArray(new String[words.size()]);
    }

    private static String quote(Object word)
    {
        String w = String.valueOf(word);
        return w.matches(".*\\s.*") ? "\"" + w + "\"" : w;
    }

    private static String unescape(String s)
    {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length())
            {
                char n = s.charAt(++i);
                out.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
            }
            else
                out.append(c);
        }
        return out.toString();
    }

    private static String escape(String s)
    {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    private static String word(Block block, int i)
    {
        if (block.words.length <= i)
            throw new IllegalArgumentException("\"" + block.words[0] + "\" needs " + (i + 1) + " words");
        return block.words[i];
    }

    private void seed(Block block)
    {
        switch (block.words[0])
        {
            case "domain":
                m_domain = word(block, 1);
                if (block.get("version") != null)
                    m_version = block.get("version");
                if (block.get("element") != null)
                    m_domainElement = norm(block.get("element"));
                break;
            case "type":
                HashMap<String, Object> type = type(block);
                m_types.put(type.get("name") + "/" + type.get("version"), type);
                break;
            case "folder":
                HashMap<String, Object> meta = new HashMap<>();
                for (String[] e : block.entries)
                {
                    if (e[0].startsWith("meta."))
                        meta.put(e[0].substring(5), e[1]);
                }
                createFolder(norm(word(block, 1)), meta, true);
                break;
            case "permissions":
                String key = word(block, 1) + "|" + norm(word(block, 2));
                checkPermissionType(word(block, 1));
                for (String[] e : block.entries)
                {
                    String[] v = e[1].split(",");
                    m_permissions.computeIfAbsent(key, k -> new ArrayList<>()).add(new Object[] { e[0],
                        Short.valueOf(v[0].trim().equals("user") ? (short)1 : (short)2),
                        Integer.valueOf(v[1].trim()), Integer.valueOf(v[2].trim()) });
                }
                break;
            default:
                HashMap<String, Object> record = element(block);
                String name = (String)record.get("name");
                if (!m_folders.containsKey(parent(name)))
                    createFolder(parent(name), null, true);
                store(record, true);
        }
    }

    /**
     * A type block: "type NAME VERSION" with lines "ATTR = kind[, property=value]...". Nested
     * attributes are dotted ("A.B"); a list's item is "A.[]", an unenumerated map's entries "A.*".
     * Kinds: string, integer, long, boolean, bytes, map, list, reference. Properties: default,
     * minOccurs, maxOccurs, enumeration (a|b|c), fixed, unenumMap, schemaTypeName.
     */
    private static HashMap<String, Object> type(Block block)
    {
        HashMap<String, Object> type = new HashMap<>();
        type.put("name", word(block, 1));
        type.put("version", word(block, 2));
        type.put("type", "map");
        type.put("attributes", new LinkedHashMap<String, Object>());
        for (String[] e : block.entries)
        {
            HashMap<String, Object> holder = type;
            String[] path = e[0].split("\\.");
            for (int i = 0; i < path.length - 1; i++)
                holder = childDescription(holder, path[i]);
            String[] parts = e[1].split(",");
            HashMap<String, Object> d = new HashMap<>();
            d.put("type", parts[0].trim());
            HashMap<String, Object> properties = new HashMap<>();
            for (int i = 1; i < parts.length; i++)
            {
                String[] p = parts[i].split("=", 2);
                String name = p[0].trim();
                String value = p.length > 1 ? p[1].trim() : "true";
                Object v;
                if (name.equals("minOccurs") || name.equals("maxOccurs"))
                    v = Long.valueOf(value);
                else if (name.equals("enumeration"))
                    v = new ArrayList<>(Arrays.asList(value.split("\\|")));
                else if (name.equals("unenumMap") || name.equals("fixed"))
                    v = Boolean.valueOf(value);
                else if (name.equals("default"))
                    v = parseValue(value, (String)d.get("type"));
                else
                    v = value;
                properties.put("mx.config." + name, v);
            }
            d.put("properties", properties);
            if (d.get("type").equals("map"))
                d.put("attributes", new LinkedHashMap<String, Object>());
            String last = path[path.length - 1];
            if (last.equals("[]"))
                holder.put("item", d);
            else
                ((Map)holder.get("attributes")).put(last, d);
        }
        return type;
    }

    private static HashMap<String, Object> childDescription(HashMap<String, Object> d, String name)
    {
        Object child = name.equals("[]") ? d.get("item")
                     : d.get("attributes") == null ? null : ((Map)d.get("attributes")).get(name);
        if (child == null && !name.equals("[]") && d.get("attributes") != null)
            child = ((Map)d.get("attributes")).get("*");
        if (child == null && d.get("item") != null)
            child = d.get("item");
        if (child == null)
            throw new IllegalArgumentException("No attribute " + name + " is described");
        return (HashMap<String, Object>)child;
    }

    private static Object parseValue(String text, String kind)
    {
        switch (kind)
        {
            case "integer": return Integer.valueOf(text.trim());
            case "long": return Long.valueOf(text.trim());
            case "boolean": return Boolean.valueOf(text.trim());
            case "bytes": return Base64.getDecoder().decode(text.trim());
            case "reference": return new Reference(norm(text));
            case "map":
                if (!text.equals("{}"))
                    throw new IllegalArgumentException("A map is written as its entries, or {} when empty");
                return new LinkedHashMap<String, Object>();
            case "list":
                if (!text.equals("[]"))
                    throw new IllegalArgumentException("A list is written as its items, or [] when empty");
                return new ArrayList<Object>();
            default: return text;
        }
    }

    /**
     * An element block:
     * "config PATH TYPE VERSION", "template PATH TYPE VERSION" (a template),
     * "instance PATH TEMPLATE" (values given override the template's), "file PATH" (lines
     * "content" with \n escapes, or "data" in base64) or "element PATH" (raw, values typed as
     * true/false, @reference or text). Lines "meta.NAME" set meta attributes, the others
     * attributes by dotted path (list items by index).
     */
    private HashMap<String, Object> element(Block block)
    {
        String kind = block.words[0];
        HashMap<String, Object> record = new HashMap<>();
        record.put("name", norm(word(block, 1)));
        HashMap<String, Object> meta = new HashMap<>();
        HashMap<String, Object> attributes = new LinkedHashMap<>();
        HashMap<String, Object> type = null;
        switch (kind)
        {
            case "config":
            case "template":
                type = m_types.get(word(block, 2) + "/" + word(block, 3));
                if (type == null)
                    throw new IllegalArgumentException("Unknown config type " + word(block, 2) + " version " + word(block, 3));
                if (kind.equals("template"))
                {
                    record.put("isPrototype", Boolean.TRUE);
                    meta.put("TEMPLATE_TYPE", "prototype");
                }
                break;
            case "instance":
                String prototype = norm(word(block, 2));
                HashMap<String, Object> p = m_elements.get(prototype);
                if (p == null)
                    throw new IllegalArgumentException("There is no template " + prototype);
                type = m_types.get(p.get("type") + "/" + p.get("releaseVersion"));
                record.put("prototype", prototype);
                meta.putAll((Map)p.get("meta"));
                meta.put("TEMPLATE_TYPE", "instance");
                break;
            case "file":
                type = type("MF_FILE", null);
                if (type == null)
                    throw new IllegalArgumentException("Files need the type MF_FILE");
                long now = System.currentTimeMillis();
                byte[] contents = block.get("data") != null ? Base64.getDecoder().decode(block.get("data"))
                                : block.get("content") != null ? block.get("content").getBytes(StandardCharsets.UTF_8) : new byte[0];
                record.put("contents", contents);
                attributes.put("SIZE", Long.valueOf(contents.length));
                attributes.put("CREATION_TIME", Long.valueOf(now));
                attributes.put("LAST_MODIFIED_TIME", Long.valueOf(now));
                break;
            case "element":
                break;
            default:
                throw new IllegalArgumentException("Unknown block \"" + kind + "\"");
        }
        if (type != null)
        {
            record.put("type", type.get("name"));
            record.put("releaseVersion", type.get("version"));
            meta.put("TYPE", type.get("name"));
            meta.put("CONFIG_VERSION", type.get("version"));
            meta.putIfAbsent("PRODUCT_VERSION", m_version);
        }
        for (String[] e : block.entries)
        {
            if (e[0].startsWith("meta."))
                meta.put(e[0].substring(5), e[1]);
            else if (e[0].equals("annotation"))
                record.put("annotation", e[1]);
            else if (e[0].equals("content") || e[0].equals("data"))
                continue;
            else if (type == null)
                attributes.put(e[0], e[1].equals("true") || e[1].equals("false") ? Boolean.valueOf(e[1])
                                   : e[1].startsWith("@") ? new Reference(norm(e[1].substring(1))) : e[1]);
            else
                setPath(attributes, type, e[0].split("\\."), 0, e[1]);
        }
        record.put("meta", meta);
        record.put("attributes", attributes);
        return record;
    }

    private static void setPath(Object container, HashMap<String, Object> d, String[] path, int i, String text)
    {
        HashMap<String, Object> childD = childDescription(d, path[i]);
        String kind = (String)childD.get("type");
        if (i == path.length - 1)
        {
            put(container, path[i], parseValue(text, kind));
            return;
        }
        Object next = get(container, path[i]);
        if (next == null)
        {
            next = kind.equals("list") ? new ArrayList<>() : new LinkedHashMap<String, Object>();
            put(container, path[i], next);
        }
        setPath(next, childD, path, i + 1, text);
    }

    private static Object get(Object container, String key)
    {
        if (container instanceof Map)
            return ((Map)container).get(key);
        List list = (List)container;
        int index = Integer.parseInt(key);
        return index < list.size() ? list.get(index) : null;
    }

    private static void put(Object container, String key, Object value)
    {
        if (container instanceof Map)
        {
            ((Map)container).put(key, value);
            return;
        }
        List list = (List)container;
        int index = Integer.parseInt(key);
        if (index > list.size())
            throw new IllegalArgumentException("List items must be given in order, item " + key + " comes too early");
        if (index == list.size())
            list.add(value);
        else
            list.set(index, value);
    }

    /** The text block of an element, as parse reads it. */
    private String write(HashMap<String, Object> e)
    {
        StringBuilder out = new StringBuilder();
        String name = (String)e.get("name");
        String type = (String)e.get("type");
        Map meta = new TreeMap((Map)e.get("meta"));
        if (e.get("prototype") != null)
            out.append("instance ").append(quote(name)).append(' ').append(quote(e.get("prototype")));
        else if ("MF_FILE".equals(type))
            out.append("file ").append(quote(name));
        else if (type == null)
            out.append("element ").append(quote(name));
        else
            out.append(Boolean.TRUE.equals(e.get("isPrototype")) ? "template " : "config ")
               .append(quote(name)).append(' ').append(type).append(' ').append(e.get("releaseVersion"));
        out.append('\n');
        meta.remove("TYPE");
        meta.remove("CONFIG_VERSION");
        meta.remove("TEMPLATE_TYPE");
        for (Object key : meta.keySet())
            out.append("    meta.").append(key).append(" = ").append(escape(String.valueOf(meta.get(key)))).append('\n');
        if (e.get("annotation") != null)
            out.append("    annotation = ").append(escape((String)e.get("annotation"))).append('\n');
        if ("MF_FILE".equals(type) && e.get("contents") != null)
            out.append("    data = ").append(Base64.getEncoder().encodeToString((byte[])e.get("contents"))).append('\n');
        Map attributes = (Map)e.get("attributes");
        for (Object key : attributes.keySet())
        {
            if ("MF_FILE".equals(type) && Arrays.asList("SIZE", "CREATION_TIME", "LAST_MODIFIED_TIME").contains(key))
                continue;
            writeValue(out, (String)key, attributes.get(key), type == null);
        }
        return out.toString();
    }

    private static void writeValue(StringBuilder out, String path, Object value, boolean raw)
    {
        if (value instanceof Map)
        {
            if (((Map)value).isEmpty())
                out.append("    ").append(path).append(" = {}\n");
            for (Object key : ((Map)value).keySet())
                writeValue(out, path + "." + key, ((Map)value).get(key), raw);
        }
        else if (value instanceof List)
        {
            if (((List)value).isEmpty())
                out.append("    ").append(path).append(" = []\n");
            for (int i = 0; i < ((List)value).size(); i++)
                writeValue(out, path + "." + i, ((List)value).get(i), raw);
        }
        else if (value != null)
        {
            String text = value instanceof Reference ? (raw ? "@" : "") + ((Reference)value).getElementName()
                        : value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[])value)
                        : escape(value.toString());
            out.append("    ").append(path).append(" = ").append(text).append('\n');
        }
    }

    //---------------------------------------------------------------- XML

    private String toXML(String folder)
    {
        if (!m_folders.containsKey(folder))
            throw new IllegalArgumentException("There is no folder " + folder);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<directory domain=\"").append(xmlText(m_domain)).append("\" folder=\"").append(xmlText(folder)).append("\">\n");
        for (Map.Entry<String, HashMap<String, Object>> f : m_folders.entrySet())
        {
            if (f.getKey().equals(folder) || f.getKey().startsWith(child(folder, "")))
            {
                xml.append("  <folder name=\"").append(xmlText(f.getKey())).append("\">\n");
                xmlMeta(xml, f.getValue());
                xml.append("  </folder>\n");
            }
        }
        for (HashMap<String, Object> e : m_elements.values())
        {
            String name = (String)e.get("name");
            if (!name.startsWith(child(folder, "")))
                continue;
            xml.append("  <element name=\"").append(xmlText(name)).append('"');
            if (e.get("type") != null)
                xml.append(" type=\"").append(xmlText((String)e.get("type"))).append("\" typeVersion=\"").append(xmlText((String)e.get("releaseVersion"))).append('"');
            xml.append(" version=\"").append(e.get("version")).append('"');
            if (e.get("prototype") != null)
                xml.append(" template=\"").append(xmlText((String)e.get("prototype"))).append('"');
            if (Boolean.TRUE.equals(e.get("isPrototype")))
                xml.append(" isTemplate=\"true\"");
            xml.append(">\n");
            xmlMeta(xml, (Map)e.get("meta"));
            xmlValue(xml, "    ", "attributes", null, e.get("attributes"));
            if (e.get("contents") != null)
                xml.append("    <contents encoding=\"base64\">").append(Base64.getEncoder().encodeToString((byte[])e.get("contents"))).append("</contents>\n");
            xml.append("  </element>\n");
        }
        return xml.append("</directory>\n").toString();
    }

    private static void xmlMeta(StringBuilder xml, Map meta)
    {
        for (Object key : new TreeMap(meta).keySet())
            xml.append("    <meta name=\"").append(xmlText(key.toString())).append("\">").append(xmlText(String.valueOf(meta.get(key)))).append("</meta>\n");
    }

    private static void xmlValue(StringBuilder xml, String indent, String tag, String name, Object value)
    {
        String named = name == null ? "" : " name=\"" + xmlText(name) + "\"";
        if (value instanceof Map)
        {
            xml.append(indent).append('<').append(tag.equals("attributes") ? tag : "map").append(named).append(">\n");
            for (Object key : ((Map)value).keySet())
                xmlValue(xml, indent + "  ", "attribute", key.toString(), ((Map)value).get(key));
            xml.append(indent).append("</").append(tag.equals("attributes") ? tag : "map").append(">\n");
        }
        else if (value instanceof List)
        {
            xml.append(indent).append("<list").append(named).append(">\n");
            for (Object item : (List)value)
                xmlValue(xml, indent + "  ", "attribute", null, item);
            xml.append(indent).append("</list>\n");
        }
        else if (value instanceof Reference)
            xml.append(indent).append("<reference").append(named).append('>').append(xmlText(((Reference)value).getElementName())).append("</reference>\n");
        else if (value != null)
        {
            String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[])value) : value.toString();
            xml.append(indent).append('<').append(tag).append(named).append(" class=\"").append(value.getClass().getSimpleName()).append("\">")
               .append(xmlText(text)).append("</").append(tag).append(">\n");
        }
    }

    private static String xmlText(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Writes the whole directory as XML beside the server (DOMAIN-directory.xml in its working folder). */
    private void dump()
    {
        File file = new File(m_domain + "-directory.xml");
        try (Writer w = new FileWriter(file, StandardCharsets.UTF_8))
        {
            w.write(toXML("/"));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write " + file.getAbsolutePath() + ": " + e.getMessage());
        }
        System.out.println("Directory written to " + file.getAbsolutePath());
    }
}
