package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IConfigBean;

/**
 * Creates the configuration of an extension of a container and its property sheet.
 */
public interface IContainerExtensionFactory
{
    /**
     * Identifies the extension; getDescription gives the text shown for it.
     */
    public String getId();

    public String getDescription();

    public String getConfigType();

    public String getConfigVersion();

    public String getProductVersion();

    /**
     * @param oldSheet the sheet to extend
     */
    public JConfigDialog getPropertySheet(JConfigDialog oldSheet, IPluginContext pluginContext) throws Exception;

    /**
     * True if the extension depends on a component of this type and versions.
     */
    public boolean isComponentDependent(String type, String configVersion, String productVersion);

    /**
     * Creates the extension's configuration for the given container configuration.
     */
    public IConfigBean createModel(IConfigBean model) throws ConfigServiceException;

    /**
     * Told that the given model has been copied.
     */
    public void modelCopied(IConfigBean model) throws ConfigServiceException;
}
