/*
 * Property dialog for runtime folders: the configuration folder dialog bound to
 * RuntimeFolderModel.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.config.ConfigFolderDialog;
import com.bradetec.ma.gui.util.JMAFrame;

/**
 * Folder Application Configuration Dialog
 */
public class RuntimeFolderDialog extends ConfigFolderDialog 
{

	/**
	 * Constructor
	 */
	protected RuntimeFolderDialog(JMAFrame frame) 
	{
		super(frame, RuntimeFolderModel.class);
	}
}
