/* Stand-in for the domain management client API (not the vendor's code): is told of changes in the directory. */
package com.bradetec.mx.config;

public interface IConfigChangeListener
{
    void elementAdded(ConfigChange change);

    void elementUpdated(ConfigChange change);

    void elementDeleted(ConfigChange change);

    void folderAdded(ConfigChange change);

    void folderDeleted(ConfigChange change);

    void rename(ConfigChange change);

    void metaAttributesChanged(ConfigChange change);
}
