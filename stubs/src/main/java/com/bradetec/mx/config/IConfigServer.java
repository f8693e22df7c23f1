/* Stand-in for the domain management client API (not the vendor's code): the client's view of the directory's
 * configurations, folders and files. A transacted server keeps its changes until commit; the
 * others write each change at once. */
package com.bradetec.mx.config;

import com.bradetec.mf.common.config.query.Query;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public interface IConfigServer
{
    /** A further non-transacted server on the same connection. */
    IConfigServer connect() throws ConfigServiceException;

    /** A transacted server on the same connection. */
    IConfigServer connectTransacted() throws ConfigServiceException;

    boolean isTransacted();

    void commit() throws ConfigServiceException;

    void rollback() throws ConfigServiceException;

    void close() throws ConfigServiceException;

    /** @return the element, or null when the path holds none */
    IConfigElement loadConfigElement(String path) throws ConfigServiceException;

    /** The elements directly in a folder. */
    Set loadConfigElements(String folder) throws ConfigServiceException;

    Set loadConfigElements(Query query) throws ConfigServiceException;

    /** Paths of the elements directly in a folder. */
    Set listConfigElements(String folder) throws ConfigServiceException;

    /** Paths of the elements the query selects. */
    Set listConfigElements(Query query) throws ConfigServiceException;

    /**
     * One HashMap per child of a folder: the child's meta attributes plus "_FOLDER_NAME" (the path)
     * for a folder or "_ELEMENT_IDENTITY" (an IElementIdentity) for an element.
     */
    Set list(String folder) throws ConfigServiceException;

    boolean pathExists(String path);

    IConfigType loadConfigType(String name, String version) throws ConfigServiceException;

    /** A new, not yet stored configuration of the type. */
    IConfigBean createConfigBean(String path, String type, String version, boolean prototype) throws ConfigServiceException;

    void storeConfigElement(IConfigBean bean) throws ConfigServiceException;

    void removeConfigElement(String path) throws ConfigServiceException;

    void removeConfigElements(String[] paths) throws ConfigServiceException;

    /** Moves an element or a folder with its contents. */
    void rename(String oldPath, String newPath) throws ConfigServiceException;

    /** Makes a folder in an existing folder. */
    void createFolder(String path) throws ConfigServiceException;

    /** @param createParents also make missing parent folders */
    void createFolder(String path, Map metaAttributes, boolean createParents) throws ConfigServiceException;

    void deleteFolder(String path) throws ConfigServiceException;

    HashMap getMetaAttributes(String path) throws ConfigServiceException;

    void setMetaAttributes(String path, HashMap metaAttributes) throws ConfigServiceException;

    String logicalToStorage(String logicalPath) throws ConfigServiceException;

    String storageToLogical(String storagePath) throws ConfigServiceException;

    /**
     * Registers a listener for directory changes; each filter may be null.
     * @param folder only changes at or below this folder
     * @param type only changes of elements of this config type
     * @param names only changes of these paths
     */
    void addConfigChangeListener(String folder, IConfigChangeListener listener, String type, Set names);

    /** Ends every registration of the listener. */
    void removeConfigChangeListener(IConfigChangeListener listener);
}
