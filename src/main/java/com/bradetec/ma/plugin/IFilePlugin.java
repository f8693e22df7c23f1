package com.bradetec.ma.plugin;

import com.bradetec.mx.config.IConfigBeanFile;

import java.io.File;

/**
 * A plugin for a file kept in the domain.
 */
public interface IFilePlugin extends IPlugin
{
    /**
     * @return the file at the given path, or null if there is none
     */
    public IConfigBeanFile getFileByPath(String path);

    /**
     * @return true if the file has content that exportFile can write
     */
    public boolean hasContent();

    /**
     * Writes the file's content to a local file.
     */
    public void exportFile(File exportFile) throws Exception;
}
