package modelobjects.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Loads classes and resources from a fixed list of directories and zip or jar files, falling back
 * to the parent loader.
 */
public class ExtensionsClassLoader
			extends ClassLoader
{
	public ExtensionsClassLoader (File[] path)
			throws IOException
	{
		this(path, ClassLoader.getSystemClassLoader());
	}
	

	public ExtensionsClassLoader (File[] path, ClassLoader parent)
			throws IOException
	{
		super(parent);
		this.parent = parent;
		pathLength = path.length;
		pathEntries = new Object[pathLength];
		absFiles = new File[pathLength];
		for (int i = 0; i < pathLength; i++) {
			File f = absFiles[i] = path[i].getAbsoluteFile();
			// Archives are opened once here and kept open for the loader's lifetime; a missing or
			// invalid file makes the constructor throw.
			pathEntries[i] = (f.isDirectory() ? (Object)f : (Object)new ZipFile(f));
		}
	}

	
	protected URL findResource (String name)
	{
		for (int i = 0; i < pathLength; i++) {
			Object ent = pathEntries[i];
			if (ent instanceof ZipFile) {
				ZipFile zip = (ZipFile)ent;
				if (zip.getEntry(name) != null) {
					try	{
						String jarUrl = absFiles[i].toURL().toExternalForm();
						// Entry names lack a leading slash, so one is added and the URL reads
						// jar:file:/x.jar!/a/b.txt.
						return new URL("jar:" + jarUrl + "!/" + name);
					} catch (MalformedURLException e) {
						// A URL failure ends the search instead of trying later entries.
						return null;
					}
				}
			} else {
				File f = new File((File)ent, name.replace('/', File.separatorChar));
				if (f.exists()) {
					try {
						return f.toURL();
					} catch (MalformedURLException e) {
						return null;
					}
				}
			}
		}

		// Reached only when no path entry has the resource.
		return super.findResource(name);
	}


	protected Class findClass (String clName)
			throws ClassNotFoundException
	{
		// mangle the class name into a resource name.

		String fileName = clName.replace('.', '/') + ".class";

		// try to load the class's bytes ourselves

		byte[] clBytes = findClassBytes(fileName);

		// if that worked, define the class ourselves;
		// else, defer to the superclass.

		if (clBytes != null) {
			// The first path entry holding the file wins, so earlier entries shadow later ones.
			return defineClass(clName, clBytes, 0, clBytes.length);
		} else {
			return super.findClass(clName);
		}
	}


	// This method scans the pathEntries looking for an element which either
	// contains the named file (if the element is a jarfile) or is the home
	// directory for that file, and returns the bytes of the named file.
	// Returns null if the file is not found or cannot be read.
	private byte[] findClassBytes (String fileName)
	{
		for (int i = 0; i < pathLength; i++) {
			Object ent = pathEntries[i];
			if (ent instanceof ZipFile) {
				ZipFile zip = (ZipFile)ent;
				ZipEntry zep = zip.getEntry(fileName);
				if (zep != null) {
					try	{
						return getZipEntryBytes(zip, zep);
					} catch (IOException e) {
						// A read error returns null, and findClass then defers to the superclass.
						return null;
					}
				}
			} else {
				File f = new File((File)ent, fileName.replace('/', SEPCHAR));
				if (f.exists()) {
					try {
						return getClassFileBytes(f);
					} catch (IOException e) {
						return null;
					}
				}
			}
		}
		return null;
	}


	private byte[] getZipEntryBytes (ZipFile zip, ZipEntry zep) throws IOException {
		long zepSize = zep.getSize();
		// Assumes a known size below 2 GB; getSize returns -1 when unknown, which would fail here.
		byte[] zepBytes = new byte[(int)zepSize];
		InputStream is = zip.getInputStream(zep);

		for (long bytesRead = 0; bytesRead < zepSize;) {
			// read returns -1 at end of stream, so a file shorter than reported would loop without
			// end.
			bytesRead += is.read(zepBytes, (int)bytesRead, (int)(zepSize - bytesRead));
		}

		is.close();

		return zepBytes;
	}

	private byte[] getClassFileBytes (File f) throws IOException {
		long fSize = f.length();
		byte[] fBytes = new byte[(int)fSize];
		InputStream is = new FileInputStream(f);

		for (long bytesRead = 0; bytesRead < fSize;) {
			bytesRead += is.read(fBytes, (int)bytesRead, (int)(fSize - bytesRead));
		}

		is.close();

		return fBytes;
	}




	// Usage: ExtensionsClassLoader className pathEntry...
	public static void main (String argv[]) {
		try	{
			// The first argument is the class name; the rest form the path, so no arguments gives
			// a negative size.
			int pathLen = argv.length - 1;
			File[] path = new File[pathLen];
			for (int i = 1; i < argv.length; i++)
				path[i - 1] = new File(argv[i]);

			ExtensionsClassLoader cla = new ExtensionsClassLoader(path);
			Class cl = cla.loadClass(argv[0]);
			System.out.println("cl = " + cl);
			// Needs a public no-argument constructor.
			Object obj = cl.newInstance();
			System.out.println("obj = " + obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static final char SEPCHAR = File.separatorChar;

	private ClassLoader parent;
	private int pathLength;
	private File[] absFiles;
	private Object[] pathEntries;
}
