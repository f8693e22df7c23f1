package com.bradetec.ma.gui;

import com.bradetec.mx.config.util.SonicFSFileSystem;

import java.util.Map;

/**
 * Editor that the domain library associates with a file extension; it opens domain files
 * through the domain file system.
 */
public interface IAssociationEditor
{
    /**
     * Called once after the editor is created.
     * @param fileSystem the domain file system the editor reads and writes through
     * @param properties editor settings, or null
     */
    public void aeInit(SonicFSFileSystem fileSystem, Map properties) throws Exception;

    /**
     * Opens the domain file at the given path.
     */
    public void aeOpenFile(String path) throws Exception;

} // end interface IAssociationEditor
