package modelobjects.util.swing;

import java.io.File;
import java.util.Comparator;
import java.util.List;

import modelobjects.util.SortedArrayList;

//--............................................................................

/**
 * A lazily computed tree node that represents the contents (or only the
 * subdirectories) of a given directory.
 *
 */

public class DirectoryFileTreeNode 
         extends DynamicTreeNode {

//--------------------------------------------------------------------------
// DirectoryFileTreeNode implementation --------------------------------------
//--------------------------------------------------------------------------

    /**
     * Construct a lazily computed tree node that represents the contents
     * (or only the subdirectories) of a given directory.
     */       
    public DirectoryFileTreeNode (File file, boolean dirsOnly) {
        // Only directories can have children; other files are leaves.
        super (file, file.isDirectory());
        this.file = file;
        this.dirsOnly = dirsOnly;
    }
        
    /**
     * Compute the children of this node.
     */
    protected List computeChildren() {
        // Children are kept sorted by the shared comparator, directories first.
        SortedArrayList nodes = new SortedArrayList (fileComparator);
        // A null result, from an unreadable directory or a plain file, yields no children.
        File[] files = file.listFiles();
        int size = (files == null) ? 0 : files.length;
        for (int i=0; i < size; i++) {
            if (!dirsOnly || files[i].isDirectory())
                nodes.add (new DirectoryFileTreeNode(files[i], dirsOnly));
        }
        return nodes;
    }

    /**
     * Return the file for this node.
     */
    public File getFile() {
        return file;
    }

    /**
     * Return the file name without its parent components.
     */
    public String toString() {
        String name = file.getName();
        // A relative "." has an unhelpful name, so the absolute path is shown instead.
        if (name.equals(".")) // current directory - give the absolute path
            return file.getAbsolutePath();
        return name;
    }

    private static class FileComparator
                implements Comparator {

        public boolean equals (Object obj) {
            return obj == this;
        }

        /**
         * Same ordering as in DirectoryFileTable: directories first, then by path.
         */
        public int compare (Object obj1, Object obj2) {
            DirectoryFileTreeNode fn1 = (DirectoryFileTreeNode)obj1;
            DirectoryFileTreeNode fn2 = (DirectoryFileTreeNode)obj2;
            File f1 = fn1.getFile();
            File f2 = fn2.getFile();
            if ((f1 == f2) || f1.equals(f2))
                return 0;
            if (f1.isDirectory() == f2.isDirectory())
                return (f1.getPath().compareTo(f2.getPath()));
            else
                return f1.isDirectory() ? -1 : 1;
        }

    }

    private File          file;
    private boolean       dirsOnly;
    private static Comparator fileComparator = new FileComparator();

}
