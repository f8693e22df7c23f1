/* Stand-in for the domain management client API (not the vendor's code): helpers for building paths,
 * configurations and domain files. */
package com.bradetec.mx.config.util;

import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.ConfigServiceRuntimeException;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigBeanFile;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.IConfigPrototype;
import com.bradetec.mx.config.IConfigServer;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class ConfigHelper
{
    public static final String FILE_TYPE = "MF_FILE";

    private ConfigHelper()
    {
    }

    /** folder + "/" + name, e.g. "/a" and "b" give "/a/b". */
    public static String buildPath(String folder, String name)
    {
        return folder.endsWith("/") ? folder + name : folder + "/" + name;
    }

    /** A copy under a new name, staying a template or an instance as the original is. */
    public static IConfigBean copyBean(IConfigBean bean, String name) throws ConfigServiceException
    {
        IConfigBean copy = (IConfigBean)bean.clone();
        copy.setName(name);
        return copy;
    }

    public static IConfigBean createInstanceBean(IConfigPrototype prototype, String name) throws ConfigServiceException
    {
        return prototype.newInstance(name);
    }

    public static IConfigBean createPrototypeBean(IConfigBean bean, String name) throws ConfigServiceException
    {
        return bean.createPrototype(name);
    }

    /**
     * Makes a folder holding one configuration named "_Default", with the type's meta attributes
     * on both, and stores it.
     */
    public static IConfigBean createBean(IConfigServer server, String folder, String type, String configVersion,
                                         String productVersion, boolean prototype) throws ConfigServiceException
    {
        HashMap meta = new HashMap();
        meta.put("TYPE", type);
        meta.put("CONFIG_VERSION", configVersion);
        meta.put("PRODUCT_VERSION", productVersion);
        if (prototype)
            meta.put("TEMPLATE_TYPE", "prototype");
        server.createFolder(folder, meta, true);
        IConfigBean bean = server.createConfigBean(buildPath(folder, "_Default"), type, configVersion, prototype);
        bean.setMetaAttributes(meta);
        server.storeConfigElement(bean);
        return bean;
    }

    /** Creates the map or list the description gives for the path and sets it there. */
    public static Object createChild(IAttributeMap root, IConfigPath path)
    {
        IAttributeDescription description = root.getAttributeDescription().getAttributeDescription(path);
        Object child = description != null && description.getType() == IAttributeMap.class
            ? root.createAttributeMap(path.toString()) : root.createAttributeList(path.toString());
        try
        {
            root.setAttribute(path, child);
        }
        catch (ConfigServiceException e)
        {
            throw new ConfigServiceRuntimeException("Cannot create " + path, e);
        }
        return child;
    }

    /** An empty domain file. */
    public static void createFile(IConfigServer server, String path, String user) throws ConfigServiceException
    {
        storeFile(server, path, new ByteArrayInputStream(new byte[0]), user, false);
    }

    /** Copies a local file into the domain. */
    public static void importFile(IConfigServer server, String path, String localFile, String user, boolean overwrite)
        throws ConfigServiceException
    {
        try (InputStream in = new FileInputStream(localFile))
        {
            storeFile(server, path, in, user, overwrite);
        }
        catch (IOException e)
        {
            throw new ConfigServiceException("Cannot read " + localFile, e);
        }
    }

    private static void storeFile(IConfigServer server, String path, InputStream contents, String user, boolean overwrite)
        throws ConfigServiceException
    {
        IConfigBeanFile file = null;
        if (server.pathExists(path))
        {
            if (!overwrite)
                throw new ConfigServiceException("'" + path + "' exists already");
            if (server.loadConfigElement(path) instanceof IConfigBeanFile)
                file = (IConfigBeanFile)server.loadConfigElement(path);
            else
                throw new ConfigServiceException("'" + path + "' is not a file");
        }
        Long now = Long.valueOf(System.currentTimeMillis());
        if (file == null)
        {
            file = (IConfigBeanFile)server.createConfigBean(path, FILE_TYPE, null, false);
            HashMap meta = new HashMap();
            meta.put("TYPE", FILE_TYPE);
            meta.put("CONFIG_VERSION", file.getConfigType().getVersion());
            file.setMetaAttributes(meta);
            file.setAttribute("CREATION_TIME", now);
            file.setAttribute("CREATED_BY", user);
        }
        file.setContents(contents);
        file.setAttribute("LAST_MODIFIED_BY", user);
        server.storeConfigElement(file);
    }

    /** The name of the accessor for an attribute, e.g. "CONTAINER_NAME" gives "ContainerName". */
    public static String generateName(String attribute)
    {
        StringBuilder name = new StringBuilder();
        for (String word : attribute.split("_"))
        {
            if (word.length() > 0)
                name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase());
        }
        return name.toString();
    }
}
