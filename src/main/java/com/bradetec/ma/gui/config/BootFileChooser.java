/*
 * Adds a replace check to the file chooser's approve step: if the selected file already exists, a
 * yes/no dialog naming it is shown, and the selection is approved only on yes. Texts are looked up
 * by their English wording and fall back to that wording.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.ResourceManager;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * BootFileChooser provides an overwrite check on the boot file name.
 */
public class BootFileChooser extends JFileChooser
{
	private static final String TITLE = "Verify Boot File Location";
	private static final String MSG = "The file ''{0}'' already exists.  Do you want to replace the existing file?";

	public void approveSelection()
	{
		File f = getSelectedFile();
		int resp = JOptionPane.YES_OPTION;
		
		if (f.exists())
		{
			String format = RES(MSG);
			// The doubled quotes in MSG make MessageFormat print single quotes around the file
			// name.
			String msg = MessageFormat.format(format, new Object[] {f.getName()});
			resp = JOptionPane.showConfirmDialog(
				MgmtConsole.getMgmtConsole(), msg, RES(TITLE), JOptionPane.YES_NO_OPTION);
		}
		
		if (resp == JOptionPane.YES_OPTION)
		{
			super.approveSelection();
		}
	}
	
	/**
	 * RES
	 */
	private String RES(String key)
	{
		String str = ResourceManager.getString(this.getClass(), key);
		return (str == null ? key : str);
	}
}
