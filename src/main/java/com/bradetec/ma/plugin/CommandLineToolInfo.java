package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.util.FileTracker;
import com.bradetec.ma.util.FileTrackerHandler;

import java.io.File;
import java.io.IOException;

/**
 * Tool launched as an external process, with an optional file path appended as its last argument.
 */
public class CommandLineToolInfo extends ToolInfo
{
    protected String m_commandLine;
    protected File m_fileArgument;

    public CommandLineToolInfo(String name, String description, String commandLine, File fileArgument)
    {
        this(null, name, description, commandLine, fileArgument, false);
    }

    public CommandLineToolInfo(IPluginContext context, String name, String description, String commandLine, File fileArgument, boolean configure)
    {
        m_commandLine = commandLine;
        m_fileArgument = fileArgument;
        commonInit(context, name, description, configure);
    }
    
    protected CommandLineToolInfo()
    {
    }
    
    public boolean canEnable()
    {
        return true;
    }
    
    public void execute()
    {
        execute(null);
    }

    public void execute(final FileTrackerHandler handler)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // track the handler while the tool runs on the file
                    if (m_fileArgument != null && handler != null)
                    {
                        FileTracker.add(handler);
                    }
                    
                    Runtime rt = Runtime.getRuntime();
                    Process pr = rt.exec(createCommand());
                    
                    // don't return until subprocess exits
                    int exitCode = pr.waitFor();
                    
                    if (m_fileArgument != null && handler != null)
                    {
                        FileTracker.remove(handler);                    
                    }
                    
                    // fileFinished is called even without a file argument; on an exception it is
                    // never called and the handler stays registered.
                    if (handler != null)
                    {
                        handler.fileFinished(exitCode);
                    }
                }
                catch(Exception ex)
                {
                    MgmtConsole.getMgmtConsole().notifyMessage(4, 
                        "Failed to launch tool " + m_commandLine, ex, true );
                }
            }
        });
        t.start();
    }
    
    protected String createCommand() throws IOException
    {
        StringBuffer commandLine = new StringBuffer(m_commandLine);
        if(m_fileArgument != null)
        {
            // A missing file stops the launch with an IOException before any process starts.
            if(!m_fileArgument.exists())
            {
                throw new IOException("Could not find file [" + m_fileArgument.getAbsolutePath() + "]");
            }
            // The path is joined with a single space; a path with spaces becomes several
            // arguments.
            commandLine.append(" ");
            commandLine.append(m_fileArgument.getAbsolutePath());
        }
        return commandLine.toString();
    }

}
