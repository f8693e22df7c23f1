/* Stand-in for the domain management client API (not the vendor's code): the client side of the domain's
 * directory service. Every call goes to the domain stand-in through the connection's
 * invokeServer with the target "DS"; directory changes come back as notifications whose source
 * is NOTIFICATION_SOURCE. */
package com.bradetec.mx.config.impl;

import com.bradetec.mf.common.IDirectoryAdminService;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.config.IElementIdentity;
import com.bradetec.mf.common.dirconfig.DirectoryServiceException;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.dirconfig.IDirIdentity;
import com.bradetec.mf.common.security.IManagementPermission;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;
import com.bradetec.mf.common.security.InvalidManagementPermissionException;
import com.bradetec.mf.common.security.ManagementPermissionFactory;
import com.bradetec.mf.jmx.client.JMSConnectorClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.NotificationListener;
import javax.management.ObjectName;

public class DirectoryService implements IDirectoryFileSystemService, IDirectoryAdminService, IManagementSecurityConfigurator
{
    public static final String TARGET = "DS";
    public static final String NOTIFICATION_SOURCE = "DS:ID=DIRECTORY SERVICE";

    private final JMSConnectorClient m_client;
    private final String m_domain;

    public DirectoryService(JMSConnectorClient client, String domain)
    {
        m_client = client;
        m_domain = domain;
    }

    public JMSConnectorClient getClient()
    {
        return m_client;
    }

    /** Runs one directory operation on the server. */
    public Object invoke(String operation, Object... args) throws Exception
    {
        return m_client.invokeServer(TARGET, operation, args);
    }

    void addNotificationListener(NotificationListener listener) throws Exception
    {
        m_client.addNotificationListener(new ObjectName(NOTIFICATION_SOURCE), listener, null, null);
    }

    void removeNotificationListener(NotificationListener listener) throws Exception
    {
        m_client.removeNotificationListener(new ObjectName(NOTIFICATION_SOURCE), listener);
    }

    private Object call(String operation, Object... args) throws DirectoryServiceException
    {
        try
        {
            return invoke(operation, args);
        }
        catch (RuntimeException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new DirectoryServiceException(operation + " failed: " + e.getMessage(), e);
        }
    }

    //---------------------------------------------------------------- file system service

    public String getDomain()
    {
        return m_domain;
    }

    /** Elements are stored under their logical paths. */
    public String storageToLogical(String storagePath)
    {
        return storagePath;
    }

    //---------------------------------------------------------------- admin service

    public IDirElement[] getAllElements(String folder, boolean forUpdate) throws DirectoryServiceException
    {
        List records = (List)call("getElements", "folder", folder);
        IDirElement[] elements = new IDirElement[records.size()];
        for (int i = 0; i < elements.length; i++)
            elements[i] = new DirElement((Map)records.get(i));
        return elements;
    }

    public IDirIdentity[] listDirectories(String folder) throws DirectoryServiceException
    {
        List records = (List)call("listFolders", folder);
        IDirIdentity[] ids = new IDirIdentity[records.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = new ElementIdentity((String)records.get(i));
        return ids;
    }

    public IElementIdentity[] listElements(String folder) throws DirectoryServiceException
    {
        List records = (List)call("listElements", folder);
        IElementIdentity[] ids = new IElementIdentity[records.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = new ElementIdentity((String)records.get(i));
        return ids;
    }

    public String exportDirectoryToXML(String folder) throws DirectoryServiceException
    {
        return (String)call("exportDirectoryToXML", folder);
    }

    public void dumpContentsToXML() throws DirectoryServiceException
    {
        call("dumpContentsToXML");
    }

    //---------------------------------------------------------------- management security

    public IManagementPermission[][] getManagementPermissions(String[] paths, String type) throws DirectoryServiceException
    {
        List perPath = (List)call("getManagementPermissions", paths, type);
        ManagementPermissionFactory factory = new ManagementPermissionFactory();
        IManagementPermission[][] result = new IManagementPermission[perPath.size()][];
        for (int i = 0; i < result.length; i++)
        {
            List entries = (List)perPath.get(i);
            result[i] = new IManagementPermission[entries.size()];
            for (int j = 0; j < result[i].length; j++)
            {
                Object[] e = (Object[])entries.get(j);
                result[i][j] = factory.createManagementPermission((String)e[0], ((Short)e[1]).shortValue(),
                    ((Integer)e[2]).intValue(), ((Integer)e[3]).intValue());
            }
        }
        return result;
    }

    public void setManagementPermissions(String[] paths, String type, IManagementPermission[][] permissions)
        throws DirectoryServiceException, InvalidManagementPermissionException
    {
        ArrayList<ArrayList<Object[]>> perPath = new ArrayList<>();
        for (IManagementPermission[] entries : permissions)
        {
            ArrayList<Object[]> rows = new ArrayList<>();
            for (IManagementPermission p : entries)
                rows.add(new Object[] { p.getPrincipal(), Short.valueOf(p.getPrincipalType()),
                                        Integer.valueOf(p.getScope()), Integer.valueOf(p.getPermissions()) });
            perPath.add(rows);
        }
        try
        {
            call("setManagementPermissions", paths, type, perPath);
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidManagementPermissionException(e.getMessage());
        }
    }

    public void removeManagementPermissions(String[] paths, String type, String[][] principals)
        throws DirectoryServiceException, InvalidManagementPermissionException
    {
        try
        {
            call("removeManagementPermissions", paths, type, principals);
        }
        catch (IllegalArgumentException e)
        {
            throw new InvalidManagementPermissionException(e.getMessage());
        }
    }

    public void removeAllManagementPermissions() throws DirectoryServiceException
    {
        call("removeAllManagementPermissions");
    }

    public void setDefaultManagementPermissions() throws DirectoryServiceException
    {
        call("setDefaultManagementPermissions");
    }

    public IDirElement getDomainElement(boolean forUpdate) throws DirectoryServiceException
    {
        return new DirElement((Map)call("getDomainElement"));
    }

    /** Stores the attributes of a domain element read for update. */
    public void setDomainElement(IDirElement element) throws DirectoryServiceException
    {
        call("setDomainElement", new HashMap(((DirElement)element).getAttributeMap()));
    }
}
