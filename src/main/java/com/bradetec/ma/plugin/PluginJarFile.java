package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JWaitCursor;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigBeanFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;

public class PluginJarFile extends File
{
    // string to identify a sonic file system path
    private static final String SONICFS_PREFIX = "sonicfs://";
    // windows drive separator
    private static final String DRIVE_SEPARATOR = ":/";

    private static final String[] EXTENSIONS = { ".jar", ".zip" };

    // original path
    private String m_strOriginalPluginPath = null;

    // connection info
    private DomainConnectionModel m_connectionInfo = null;

    // track usage
    private boolean m_bInUse = false;

    /**
     * constructor. convert passed in relative path to correct cache path
     * 
     * @param strOriginalPluginPath
     * @param connectionInfo
     */
    public PluginJarFile(String strOriginalPluginPath,
            DomainConnectionModel connectionInfo) throws Exception
    {
        // convertToCacheFilename runs before any field is set, so a non-sonicfs path fails
        // construction with MalformedURLException.
        super(convertToCacheFilename(strOriginalPluginPath, connectionInfo));
        m_strOriginalPluginPath = strOriginalPluginPath;
        m_connectionInfo = connectionInfo;
    }

    /**
     * does the passed in path have a sonic file system prefix
     * 
     * @param strPath
     */
    public static boolean hasSonicFSPath(String strPath)
    {
        return strPath.startsWith(SONICFS_PREFIX);
    }

    /**
     * is the passed in path a jar or zip file
     */
    public static boolean isValidFile(String strPath)
    {
        boolean bReturn = false;

        // Only sonicfs paths count, so a local "x.jar" is rejected. The extension test is
        // case-sensitive, so ".JAR" fails.
        if (hasSonicFSPath(strPath))
        {
            for (int ii = 0; ii < EXTENSIONS.length; ++ii)
            {
                if (strPath.endsWith(EXTENSIONS[ii]))
                {
                    bReturn = true;
                    break;
                }
            }
        }
        return bReturn;
    }

    /**
     * strip off sonic file system prefix and return relative path used to
     * retrieve file from domain.
     */
    public String getRelativePath()
    {
        String strRelativePath = null;
        // Always true for an instance built by the constructor, because non-sonicfs paths are
        // rejected there.
        if (hasSonicFSPath(m_strOriginalPluginPath))
        {
            strRelativePath = m_strOriginalPluginPath
                    .substring(SONICFS_PREFIX.length());
        }
        else
        {
            Helper
                    .logErrorMessage("PluginJarFile is not sonicfs: type.");
        }

        return strRelativePath;
    }

    /**
     * returns original plugin path
     * 
     */
    public String getOriginalPluginPath()
    {
        return m_strOriginalPluginPath;
    }

    /**
     * convert passed in relative domain path to cached filename based on the
     * cache path in JarFileCache and the unique id of the DomainConnectionModel.
     * 
     * @param strFilename
     * @throws MalformedURLException
     */
    private static String convertToCacheFilename(String strFilename,
            DomainConnectionModel dm) throws MalformedURLException
    {
        if (hasSonicFSPath(strFilename) == false)
        {
            throw new MalformedURLException("Invalid file path: "
                    + strFilename);
        }
        String strRelativePath = strFilename
                .substring(SONICFS_PREFIX.length());
        return JarFileCache.getCachePath() + File.separator
                + String.valueOf(dm.getUniqueId()) + strRelativePath;
    }

    /**
     * determine if cache file is out of date
     */
    protected boolean needsUpdating() throws ConfigServiceException
    {
        boolean bReturn = true;
        // A file not yet cached, or with no config server to check against, is reported as needing
        // an update.
        if (isCached() && m_connectionInfo.getConfigServer() != null)
        {
            // get file bean from server
            IConfigBean oFileBean = (IConfigBean) m_connectionInfo
                    .getConfigServer().loadConfigElement(getRelativePath());

            // When the domain no longer has the file, the existing cached copy is kept rather than
            // refreshed.
            if (oFileBean == null)
            {
                return false;
            }

            // test if to see if the DS's file is newer that the cached one
            long llocalLastModified = this.lastModified();
            Long oRemoteLastModifiedTime = null;
            oRemoteLastModifiedTime = ((Long) oFileBean
                    .getAttribute("LAST_MODIFIED_TIME"));

            // Only a remote time strictly newer than the local file's modified time triggers a
            // refresh. Equal times do not.
            bReturn = oRemoteLastModifiedTime.longValue() > llocalLastModified;
        }
        return bReturn;
    }

    /**
     * is the file already cached locally
     */
    protected boolean isCached()
    {
        return this.exists();
    }

    /**
     * copy the file from the remote location to the local plugin cache
     * 
     * @throws Exception
     */
    protected void cacheFile() throws Exception
    {
        // create the directory for the filesystem path
        this.getParentFile().mkdirs();

        // write out the file
        exportFile();
    }

    /**
     * read the file out of the domain and write to the local plugins cahce
     * 
     * @throws Exception
     */
    protected void exportFile() throws Exception
    {
        FileOutputStream output = null;
        InputStream input = null;
        JWaitCursor jwc = new JWaitCursor(MgmtConsole.getMgmtConsole());

        // get the relative path (the part that comes after sonicfs://)
        String domainFilePath = getRelativePath();

        MgmtConsole.getMgmtConsole().notifyMessage(
                1,
                "Writing " + domainFilePath + " into plugin cache...", false);

        // The streams are closed and the wait cursor released even when loading or copying fails.
        // A partly written cache file is left on disk.
        try
        {
            // load file bean from server whose data we want to retrieve
            IConfigBeanFile oFileBean = (IConfigBeanFile) m_connectionInfo
                    .getConfigServer().loadConfigElement(domainFilePath);
            if (oFileBean == null)
            {
                throw new Exception("File '" + domainFilePath
                        + "' not found in DS.");
            }

            // get the files contents and write it out
            input = oFileBean.getContents();
            // When the bean has no contents, no file is created or truncated.
            if (input != null)
            {
                output = new FileOutputStream(this);
                byte[] buf = new byte[1000];
                int len = 0;
                while ((len = input.read(buf)) != -1)
                {
                    output.write(buf, 0, len);
                }
                // done streaming file
            }
        }
        finally
        {
            // clean up
            if (output != null)
            {
                output.flush();
                output.close();
            }
            if (input != null)
            {
                input.close();
            }
            jwc.release();
        }
    }
}
