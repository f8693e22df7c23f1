/*
 * Tracks one file's last-modified time so a caller can tell whether it changed since the last
 * check. fileFinished calls the fileModified hook only when a chooser approved and the timestamp
 * moved; subclasses override the empty hooks.
 */
package com.bradetec.ma.util;

import java.io.File;

import javax.swing.JFileChooser;

public abstract class FileTrackerHandler
{
    private File m_file;
    private long m_lastModified;

    public FileTrackerHandler(File file)
    {
        setFile(file);
    }
    
    void setFile(File file)
    {
        m_file = file;
        // -1 marks "no file".
        m_lastModified = m_file == null ? -1 : m_file.lastModified();
    }
    
    public File getFile()
    {
        return m_file;
    }
    
    public boolean isModified()
    {
		long oldModified = m_lastModified;
		// The stored time is updated, so a second call returns false until the file changes again;
		// m_file must be non-null.
		m_lastModified = m_file.lastModified();
        
        return oldModified != m_lastModified;
    }
    
    public void fileDeleted()
    {
    }
    
    public void fileModified()
    {
    }

	// result values defined as ints in:
	//     javax.swing.JFileChooser and
	//		 javax.swing.JOptionPane
	public void fileFinished(int result)
	{
		if (result == JFileChooser.APPROVE_OPTION && isModified())
		{
			fileModified();
		}
	}
}
