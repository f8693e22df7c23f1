package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;
import com.bradetec.ma.gui.domain.DomainConnectionModel;

/**
 * The context a plugin works in: one domain connection, its config and runtime contexts, the
 * library of factories and tools, and the workspace window that shows the plugins.
 */
public interface IPluginContext
{
    /**
     * Config and runtime contexts belong to this context's one domain connection.
     */
    public IConfigContext getConfigContext();

    public IRuntimeContext getRuntimeContext();

    public DomainConnectionModel getConnectionInfo();

    public MgmtConsole getMgmtConsole();

    public MFLibraryMap getLibrary();

    public WorkspaceWindow getWorkspace();

    public void setWorkspace(WorkspaceWindow workspace);

    /**
     * Connects to the domain and loads the library; throws if the connection fails.
     */
    public void create() throws Exception;

    /**
     * Releases everything the context holds; a create still running stops early.
     */
    public void destroy();
}
