/*
 * Persists and restores the size and position of console windows through the PreferenceManager
 * singleton, storing each window's values under the element "window." plus the name built by
 * getName. Every method first checks the general "saveWindowSizes" or "saveWindowPositions"
 * preference, which both default to true, and sizes are handled only when isResizable allows. For
 * a maximized JMAInternalFrame the save methods record the restore bounds and a max flag instead
 * of the maximized geometry, and restoreWindowPosition re-maximizes the frame from that flag.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.PreferenceManager;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JDialog;
import javax.swing.JInternalFrame;

public class SizeHelper implements ISizeHelper
{
	private static final String WINDOW_PREF = "window";
	private static final String WINDOW_WIDTH = "width";
	private static final String WINDOW_HEIGHT = "height";
	private static final String WINDOW_MAX = "max";
	private static final String WINDOW_X = "x";
	private static final String WINDOW_Y = "y";

	/**
	 * Sets size of container to stored values
	 * 
	 * @return true if saved values exist; container is resized 
	 */
	public static boolean restoreWindowSize(Container cnt)
	{
		boolean res = false;
		if (isResizable(cnt))
		{
			PreferenceManager mgr = PreferenceManager.getInstance( );
			if (mgr.getBoolean( "preferences.general", "saveWindowSizes", true ) )
			{
				String elem = WINDOW_PREF + "." + getName(cnt);
			
				int width = mgr.getInt( elem, WINDOW_WIDTH, -1 );
				int height = mgr.getInt( elem, WINDOW_HEIGHT, -1 );			
				// -1 is the default for a missing entry, so both width and height must have been
				// saved before the container is resized, and a stored -1 counts as absent.
				if (width != -1 && height != -1)
				{
					res = true;
					cnt.setSize(width, height);
				}
			}
		}

		return res;
	}
	
	/**
	 * Sets position of container to stored values
	 *  
	 * @param cnt
	 * @return true if window is moved to new position
	 */
	public static boolean restoreWindowPosition(Container cnt)
	{
		boolean res = false;
			
		PreferenceManager mgr = PreferenceManager.getInstance( );
		if (mgr.getBoolean( "preferences.general", "saveWindowPositions", true ) )
		{
			String elem = WINDOW_PREF + "." + getName(cnt);		
		
			int x = mgr.getInt( elem, WINDOW_X, -1 );
			int y = mgr.getInt( elem, WINDOW_Y, -1 );
			// As with size, -1 means no stored value, so a window saved at an x or y of -1 is not
			// moved.
			if (x != -1 && y != -1)
			{
				res = true;
				cnt.setLocation(x, y);
				
				if (cnt instanceof JInternalFrame)
				{
					if (mgr.getBoolean( elem, WINDOW_MAX, false))
					{
						// If maximizing fails, the frame stays at the restored location and the
						// method still returns true.
						try
						{
							((JInternalFrame) cnt).setMaximum(true);
						}
						catch (Exception maxException)
						{
						}
					}
				}
			}			
		}

		return res;
	}
	
	/**
	 * Saves container size to preferences file
	 * @param cnt
	 */
	public static void saveWindowSize( Container cnt )
	{
		PreferenceManager mgr = PreferenceManager.getInstance( );
		if (isResizable(cnt) && mgr.getBoolean( "preferences.general", "saveWindowSizes", true ) )
		{
			String elem = WINDOW_PREF + "." + getName(cnt);
			
			int width = cnt.getWidth();
			int height = cnt.getHeight();
			
			// Saving the restore bounds of a maximized frame keeps its normal size for the next
			// session, rather than its maximized size.
			if (cnt instanceof JMAInternalFrame)
			{
				if(((JInternalFrame) cnt).isMaximum())
				{
					Rectangle bnd = ((JMAInternalFrame)cnt).getRestoreBounds();
					width = bnd.width;
					height = bnd.height;
				}
			}
			
			mgr.setInt( elem, WINDOW_WIDTH, width, false );
			mgr.setInt( elem, WINDOW_HEIGHT, height, false );
		}
	}

	/**
	 * Saves container position to preferences file
	 * @param cnt
	 */
	public static void saveWindowPosition( Container cnt )
	{
		PreferenceManager mgr = PreferenceManager.getInstance( );	
		if (mgr.getBoolean( "preferences.general", "saveWindowPositions", true ) )
		{
			String elem = WINDOW_PREF + "." + getName(cnt);
			Point loc = cnt.getLocation();			
			
			if (cnt instanceof JMAInternalFrame)
			{
				// The max flag is written even when false, so a frame that is no longer maximized
				// clears a flag left by an earlier save.
				boolean max = ((JInternalFrame) cnt).isMaximum();
				mgr.setBoolean( elem, WINDOW_MAX, max, false );	
				
				if(max)
				{
					Rectangle bnd = ((JMAInternalFrame)cnt).getRestoreBounds();
					loc.x = bnd.x;
					loc.y = bnd.y;				
				}
			}
			
			mgr.setInt( elem, WINDOW_X, loc.x, false );
			mgr.setInt( elem, WINDOW_Y, loc.y, true );								
		}
	}

	/**
	 * Builds the preference name from the window's title key, or its class name when there is
	 * none, plus its title with '/' changed to '#'. For example, title key "file.choose" and title
	 * "Files/Local" give "file.choose.Files#Local". Windows with the same key and title share
	 * stored values.
	 */
	private static String getName(Container cnt)
	{
		String clsName = null;
		String windowTitle = null;
		if (cnt instanceof JMADialog)
		{
			clsName = ((JMADialog) cnt).getTitleKey();
			windowTitle = ((JMADialog) cnt).getTitle();
		}
		else if (cnt instanceof JMAInternalFrame)
		{
			clsName = ((JMAInternalFrame) cnt).getTitleKey();
			windowTitle = ((JMAInternalFrame) cnt).getTitle();	
		}
		else if (cnt instanceof JMAFrame)
		{
			clsName = ((JMAFrame) cnt).getTitleKey();
			windowTitle = ((JMAFrame) cnt).getTitle();
		}
		
		if (clsName == null)
		{
			clsName = cnt.getClass().getName();
		}

		String elem;
		if (windowTitle != null && windowTitle.length() > 0)
		{
			elem = clsName + "." + windowTitle.replace('/', '#');
		}
		else
		{
			elem = clsName;		
		}
		
		return elem;
	}
	
	/**
	 * Only a JDialog can report itself as not resizable; any other container counts as resizable.
	 */
	private static boolean isResizable(Container cnt)
	{
		if (cnt instanceof JDialog)
			return ((JDialog)cnt).isResizable();
		else
			return true;		
	}
}
