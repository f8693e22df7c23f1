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
		// The model class is loaded by name on first construction and cached. If it is missing,
		// NoClassDefFoundError is thrown.
		super(parent, runtimeDomainFolderModelClass == null
													? (runtimeDomainFolderModelClass = loadClass("com.bradetec.ma.gui.runtime.RuntimeDomainFolderModel"))
													: runtimeDomainFolderModelClass);
	}

	// lazy init
	static Class runtimeDomainFolderModelClass;
	
    static Class loadClass(final String name) { 
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e); 
		}
	}
}
