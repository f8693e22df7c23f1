/*
 * Domain folder dialog that gives its base class RuntimeDomainFolderModel as the model type, so
 * the folder is built from the runtime factory map.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.config.AbstractDomainFolderDialog;
import com.bradetec.ma.gui.util.JMAFrame;

/**
 * Display-only representation of a domain configuration folder.
 *
 */

public class RuntimeDomainFolderDialog extends AbstractDomainFolderDialog
{
    public RuntimeDomainFolderDialog(JMAFrame parent)
    {
		super(parent, RuntimeDomainFolderModel.class);
	}
}
