/*
 * Describes a tool run as an external process, built from a fixed command line plus an optional
 * file path. execute starts a thread that registers a FileTrackerHandler with FileTracker when
 * there is a file, runs the command and waits for the process to end. It then unregisters the
 * handler and passes it the exit code. createCommand checks that the file exists and appends its
 * path, and createCommandArray splits the result into arguments while keeping that path whole.
 */
package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.util.FileTracker;
import com.bradetec.ma.util.FileTrackerHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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
        // Always enabled; whether the command can actually run is found out only when execute
        // starts it.
        return true;
    }
    
    public void execute()
    {
        // With no handler, nothing is tracked and nothing receives the exit code.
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
                        // Tracking happens only when there is both a file and a handler, and the
                        // matching remove below uses the same test.
                        FileTracker.add(handler);
                    }
                    
                    Runtime rt = Runtime.getRuntime();
                    Process pr = rt.exec(createCommandArray());
                    
                    // don't return until subprocess exits
                    int exitCode = pr.waitFor();
                    
                    if (m_fileArgument != null && handler != null)
                    {
                        FileTracker.remove(handler);                    
                    }
                    
                    if (handler != null)
                    {
                        handler.fileFinished(exitCode);
                    }
                }
                catch(Exception ex)
                {
                    // This covers a missing file from createCommand, a failure to start the
                    // process and an interruption while waiting; in these cases the handler never
                    // receives an exit code.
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
            if(!m_fileArgument.exists())
            {
                throw new IOException("Could not find file [" + m_fileArgument.getAbsolutePath() + "]");
            }
            // The path is joined with a single space; execute() passes it to the process
            // as a single argument.
            commandLine.append(" ");
            commandLine.append(m_fileArgument.getAbsolutePath());
        }
        return commandLine.toString();
    }

    /**
     * Splits the command at white space, as a single command string would be; a file path that
     * ends the command stays one argument.
     */
    private String[] createCommandArray() throws IOException
    {
        String command = createCommand();
        String path = (m_fileArgument != null) ? m_fileArgument.getAbsolutePath() : null;
        // The tokenizer would split a path that contains spaces, so when the command ends with the
        // path, the path is cut off before tokenising and added back as one argument. For example,
        // command "edit -r" with file "/tmp/my notes.txt" gives "edit -r /tmp/my notes.txt", which
        // becomes edit, -r and "/tmp/my notes.txt".
        boolean pathLast = path != null && command.endsWith(path);
        List<String> args = new ArrayList<String>();
        StringTokenizer st = new StringTokenizer(pathLast ? command.substring(0, command.length() - path.length()) : command);
        while (st.hasMoreTokens())
        {
            args.add(st.nextToken());
        }
        if (pathLast)
        {
            args.add(path);
        }
        return args.toArray(new String[args.size()]);
    }

}
