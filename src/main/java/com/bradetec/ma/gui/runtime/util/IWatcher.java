package com.bradetec.ma.gui.runtime.util;

/**
 * A watch window fed by a runtime model. The scope is 0 for the domain, 1 for a container and 2
 * for a single component.
 */
public interface IWatcher
{
	/**
	 * Returns 0, 1 or 2; the notification sheet shows source and host only for scopes below 2.
	 */
	short getWatchScope();
}
