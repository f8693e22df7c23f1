package com.bradetec.ma.gui.util;

/**
 * Position and size type constants for classes that maintain size and position.
 */

public interface ISizeHelper
{
	/**
	 * Position policy constants; NONE disables positioning.
	 */
	public static final int POSITION_NONE = -1;
	public static final int POSITION_RELATIVE = 0;
	public static final int POSITION_PERSIST = 1;

	/**
	 * Size policy constants; NONE leaves the size unchanged.
	 */
	public static final int SIZE_NONE = -1;
	public static final int SIZE_PREFERRED = 0;
	public static final int SIZE_PERSIST = 1;
	public static final int SIZE_MIN = 2;
	
}
