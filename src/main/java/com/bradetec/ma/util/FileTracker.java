/*
 * Polls a set of watched files on a background daemon thread and calls back each file's handler
 * when the file disappears or reports a change. The static add creates one shared tracker on first
 * use, and its constructor starts the polling thread. Handlers are kept in a synchronized map
 * keyed by file. Removing the last handler stops the thread and clears the shared instance, so a
 * later add builds a new tracker and thread.
 */
package com.bradetec.ma.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FileTracker {

	///////////////////////////////////////////////////////////////////////////
	// Static
	///////////////////////////////////////////////////////////////////////////

	private static FileTracker _tracker = null;
	/**
	 * Milliseconds the polling thread sleeps after each full pass over the handlers.
	 */
	private static final long INTERVAL = 2000;
	
	///////////////////////////////////////////////////////////////////////////
	// Variables
	///////////////////////////////////////////////////////////////////////////

	private Map                   m_map = Collections.synchronizedMap(new HashMap());
	private FileTrackerThread m_thread = null;

	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////

	public FileTracker() throws Exception {
		
		// spawn thread
		m_thread = new FileTrackerThread(this);
	    m_thread.setDaemon(true);
	    m_thread.setPriority(Thread.MIN_PRIORITY);
	    m_thread.start();
    }

	///////////////////////////////////////////////////////////////////////////
	// Interface
	///////////////////////////////////////////////////////////////////////////

	public boolean _add(FileTrackerHandler handler) {

		// A handler whose file does not exist yet is not stored, but true is still returned; a
		// second handler for the same file replaces the first.
		if (handler.getFile().exists()) {
                System.err.println("FileTracker::add '" + handler.getFile() + "'");
			m_map.put(handler.getFile(),handler);
		}

		return true;
	}

	public FileTrackerHandler _remove(File file) {

	    if (file == null) return null;
	    
                System.err.println("FileTracker::remove '" + file + "'");
			FileTrackerHandler handler = (FileTrackerHandler)m_map.remove(file);
	    
	    // empty?
	    if (m_map != null && m_map.isEmpty()) {
	        m_thread.setStop(true);
	        _tracker = null;
	    }
	    
	    return handler;
	}

	///////////////////////////////////////////////////////////////////////////
	// Statics
	///////////////////////////////////////////////////////////////////////////

 	public synchronized static boolean add(FileTrackerHandler handler) {

		if (handler == null || handler.getFile() == null) {
			return false;
  	    	}

   	    // Synchronized on the class, so concurrent callers cannot create two trackers.
   	    if(_tracker == null) {
   	    	try {
           	_tracker = new FileTracker();
     	    } 
    	    catch(Exception e) {
				e.printStackTrace();
     	    }
      	}

      	return _tracker != null ? _tracker._add(handler) : false;
   	}

   	public synchronized static FileTrackerHandler remove(File file) {
      	return _tracker==null ? null : _tracker._remove(file);
	}

   	public synchronized static FileTrackerHandler remove(FileTrackerHandler handler) {
	    // A null handler becomes a null file, which _remove answers with null.
	    return remove(handler != null ? handler.getFile() : null);
	}

	///////////////////////////////////////////////////////////////////////////
	// Thread
	///////////////////////////////////////////////////////////////////////////
	
	private static class FileTrackerThread extends Thread {

		private final FileTracker	owner;
		private boolean				m_stop;
		
		public FileTrackerThread(FileTracker owner) {
			super("File Tracker");
			this.owner = owner;
			m_stop = false;
		}
    
		public void setStop(boolean stop) {
		    m_stop = stop;
		}

		public void run() {   

			System.err.println("FileTracker::thread starting");
			try {

				for (; !m_stop; ) {

   			    	List snapshot;
   			    	// Copying the values under the map's own lock lets handler callbacks run
   			    	// without holding it, so other threads can add or remove during a pass without
   			    	// breaking the iteration.
   			    	synchronized (owner.m_map) {
   			    		snapshot = new ArrayList(owner.m_map.values());
   			    	}
   			    	for (Iterator i = snapshot.iterator(); i.hasNext() && !m_stop; ) {
				    	
						FileTrackerHandler	handler = (FileTrackerHandler)i.next();
				        
			  	    	// Deletion is checked first, so a deleted file gets only fileDeleted and
			  	    	// stays registered until removed.
			  	    	if (!handler.getFile().exists()) {
							handler.fileDeleted();
						}
				    	else if (handler.isModified()) {
							handler.fileModified();
				      	}
					}
				
					Thread.sleep(INTERVAL);
				}
			}
			catch(InterruptedException e) {
				e.printStackTrace();
			}
			System.err.println("FileTracker::thread stopped");
		}
	}
}
