/* Stand-in for the domain management client API (not the vendor's code): the domain's folders and files
 * (configurations of type MF_FILE) seen as a file system. */
package com.bradetec.mx.config.util;

import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mx.config.impl.DirectoryService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SonicFSFileSystem
{
    /** Folders before files, then by name ignoring case. */
    public static final Comparator COMPARATOR = (a, b) -> {
        SonicFSFile fa = (SonicFSFile)a;
        SonicFSFile fb = (SonicFSFile)b;
        if (fa.isDirectory() != fb.isDirectory())
            return fa.isDirectory() ? -1 : 1;
        return fa.getName().compareToIgnoreCase(fb.getName());
    };

    private final DirectoryService m_service;

    /** @param user the user working with the files (the stand-in keeps no per-user settings) */
    public SonicFSFileSystem(IDirectoryFileSystemService service, String user)
    {
        m_service = (DirectoryService)service;
    }

    public IDirectoryFileSystemService getDirectoryService()
    {
        return m_service;
    }

    private Object call(String operation, Object... args) throws SonicFSException
    {
        try
        {
            return m_service.invoke(operation, args);
        }
        catch (Exception e)
        {
            throw new SonicFSException(e.getMessage(), e);
        }
    }

    private void change(Object... op) throws SonicFSException
    {
        List<Object[]> ops = new ArrayList<>();
        ops.add(op);
        call("commit", ops);
    }

    public SonicFSFile getRootFile()
    {
        return new SonicFSFile("/", true);
    }

    /** The folder or file at the path. */
    public SonicFSFile getDetails(String path) throws SonicFSException
    {
        Map d = (Map)call("describe", path);
        if (d == null || (!Boolean.TRUE.equals(d.get("folder")) && !ConfigHelper.FILE_TYPE.equals(d.get("type"))))
            throw new SonicFSException("No folder or file " + path, null);
        return new SonicFSFile((String)d.get("name"), Boolean.TRUE.equals(d.get("folder")));
    }

    /** The folders and files directly in a folder, sorted by COMPARATOR. */
    public SonicFSFile[] listDetails(String folder) throws SonicFSException
    {
        List<SonicFSFile> files = new ArrayList<>();
        for (Object o : (List)call("list", folder))
        {
            Map child = (Map)o;
            if (child.get("_FOLDER_NAME") != null)
                files.add(new SonicFSFile((String)child.get("_FOLDER_NAME"), true));
            else if (ConfigHelper.FILE_TYPE.equals(child.get("TYPE")))
                files.add(new SonicFSFile((String)child.get("_ELEMENT_IDENTITY"), false));
        }
        files.sort(COMPARATOR);
        return files.toArray(new SonicFSFile[files.size()]);
    }

    public boolean exists(String path)
    {
        try
        {
            return ((Boolean)call("exists", path)).booleanValue();
        }
        catch (SonicFSException e)
        {
            return false;
        }
    }

    public SonicFSFile createDirectory(String path) throws SonicFSException
    {
        change("createFolder", path, new HashMap(), Boolean.FALSE);
        return new SonicFSFile(path, true);
    }

    /** Renames a folder or file within its folder. */
    public SonicFSFile rename(SonicFSFile file, String name) throws SonicFSException
    {
        String newPath = ConfigHelper.buildPath(file.getParent(), name);
        change("rename", file.getFullName(), newPath);
        return new SonicFSFile(newPath, file.isDirectory());
    }

    /** The contents of a file. */
    public byte[] getContentBytes(String path) throws SonicFSException
    {
        Map record = (Map)call("getElement", path);
        if (record == null || !ConfigHelper.FILE_TYPE.equals(record.get("type")))
            throw new SonicFSException("No file " + path, null);
        byte[] contents = (byte[])record.get("contents");
        return contents == null ? new byte[0] : contents;
    }
}
