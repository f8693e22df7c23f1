package com.bradetec.ma.gui.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.ImageIcon;

class DefaultIconProvider
{
    private static DefaultIconProvider defaultIconProvider = null;

    private static JarResources jarResources = null;

    public static final String TREE_OPEN_ICON =
        "com/sun/java/swing/plaf/motif/icons/TreeOpen.gif";

        public static final String TREE_CLOSED_ICON =
            "com/sun/java/swing/plaf/motif/icons/TreeClosed.gif";

    /**
     * Constructor
     *
     */
    private DefaultIconProvider()
    {
        init();
    }

    public static DefaultIconProvider getInstance()
    {
        // Lazy creation is unsynchronized, so concurrent first calls can build more than one
        // instance.
        if (defaultIconProvider == null)
            defaultIconProvider = new DefaultIconProvider();

        return defaultIconProvider;
    }

    public Icon getIcon(String iconName)
    {
        // Returns null for any name other than the two tree icons loaded in init.
        byte[] iconContents = jarResources.getContents(iconName);

        if (iconContents != null)
            return new ImageIcon(iconContents);
        else
            return null;
    }

    /**
     * Initalizes the jar resources within the internal hash map.
     */
    private static void init()
    {
        String javaHome = System.getProperty("java.home");

        StringBuffer jarFilePath = new StringBuffer();
        jarFilePath.append(javaHome);
        jarFilePath.append(File.separator);
        jarFilePath.append("lib");
        jarFilePath.append(File.separator);
        jarFilePath.append("rt.jar");

        // The icons are read from rt.jar under java.home; where that file is absent, loading fails
        // and no icons are available.
        jarResources = new JarResources(jarFilePath.toString());
    }

    /**
     * The JarResources class can be used to retrieve data
     * contained within a JAR file.
     *
     */
    private static class JarResources
    {
        private Hashtable jarContents = new Hashtable();
        private String jarName = null;

        /*-------------------------------------------------------*/

        /**
         *  Constructor that would initialize the class
         *  based upon the parameter passed in, which indicates
         *  the name of the JAR file to be associated with the
         *  JarResources instance.
         *
         *  @param jarName the name of the JAR file associated
         *                 with the JarResources instance.
         */
        public JarResources(String jarName)
        {
            this.jarName = jarName;
            init();
        }

        /*-------------------------------------------------------*/

        /**
         *  Initializes the class by filling the Hashtable with
         *  the tree icons from the JAR file.
         */
        private void init()
        {
            ZipFile zf = null;

            try
            {
                zf = new ZipFile(jarName);
                ZipEntry ze = null;

                // A missing entry makes getEntry return null, and that icon is then not loaded.
                ze = zf.getEntry(TREE_OPEN_ICON);
                if (ze != null)
                {
                    byte[] treeOpenIconData = getIconData(zf.getInputStream(ze), ze);
                    jarContents.put(TREE_OPEN_ICON, treeOpenIconData);
                }

                ze = zf.getEntry(TREE_CLOSED_ICON);
                if (ze != null)
                {
                    byte[] treeClosedIconData = getIconData(zf.getInputStream(ze), ze);
                    jarContents.put(TREE_CLOSED_ICON, treeClosedIconData);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (zf != null)
                {
                    try
                    {
                        zf.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /*-------------------------------------------------------*/

        /**
         *  Reads data from the InputStream Reference, returns the
         *  data as an array of byte.
         *
         *  @param zis  the InputStream to read data
         *  @param ze   the ZipEntry that we need the size to read data
         *
         *  @return  Data that had been stored within the ZIP file
         *
         *  @exception java.io.IOException
         */
        private byte[] getIconData(InputStream zis, ZipEntry ze)
            throws IOException
        {
            // The size comes from the entry header; an unknown size of -1 makes the array
            // allocation throw.
            int size = (int)ze.getSize();
            byte[] data = new byte[size];
            int bytesRead = 0;
            int totalBytesRead = 0;

            while(size - totalBytesRead > 0)
            {
                bytesRead = zis.read(data, totalBytesRead, size - totalBytesRead);

                // A short stream ends the loop early and the remaining bytes stay zero.
                if (bytesRead == -1)
                    break;

                totalBytesRead += bytesRead;
            }

            return data;
        }

        /*-------------------------------------------------------*/

        /**
         *  Returns the stored contents of a JAR file entry.
         *
         *  @param fileName  the name of the ZipEntry whose contents are
         *                   to be retrieved.
         *
         *  @return  the entry's contents, or null if it was not loaded.
         */
        private byte[] getContents(String fileName)
        {
            return (byte [])jarContents.get(fileName);
        }
    }
}
