package com.bradetec.ma.plugin;

import com.bradetec.ma.gui.util.Helper;

import java.io.File;
import java.io.IOException;

public class FileAssociationToolInfo extends CommandLineToolInfo
{
	
	/** 
	 * Params: Absolute path to the file argument
	 */
	private static final String WIN_CMD = "cmd.exe /c \"start \"\" /wait \"{0}\" \"";

	
    public FileAssociationToolInfo
    (
    	String name,
        String label,
        File fileExecutable
    )
    {
    	// No context and no command string; the executable file carries the whole tool.
    	super( (IPluginContext)null, name, label, (String)null, fileExecutable, false );
    }

    
    public FileAssociationToolInfo
    (
       File fileToExecute
    )
    {
    	// This form sets only the file to open, relying on the platform's association to pick the
    	// program.
    	m_fileArgument = fileToExecute;
    	commonInit( (IPluginContext)null, (String)null, (String)null, false );
    }
    
    
    /**
     *  Creates the executable command string that can be run from the command
     *  line.
     * 
     * @return
     * @throws IOException
     */ 
    protected String createCommand()
    	throws IOException
    {
        StringBuffer sbCmd = new StringBuffer();
        
        //--- If specified add the file argument to the command to execute.
        if( m_fileArgument != null )
        {
            // A missing file fails here rather than launching a command that would do nothing.
            if( !m_fileArgument.exists() )
            {
                throw new IOException( "Could not find file [" + m_fileArgument.getAbsolutePath() + "]" );
            }
            else
            {
                // On Windows the path goes through start /wait so the call blocks until the
                // associated program exits.
                if( Helper.isWindowsPlatform() )
                {
                    sbCmd.append( WIN_CMD.replace("{0}", m_fileArgument.getAbsolutePath()) );
                }
                else
                {
                    // Elsewhere the command is a leading space followed by the absolute path.
                    sbCmd.append("").append(" ").append(m_fileArgument.getAbsolutePath() );
                }
            }
        }

        // With no file argument the command is the empty string.
        return sbCmd.toString();
    }	    
    
}
