package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.WorkspaceWindow;

import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

//******************************************************************************

/**
 * Subclass of JInternalFrame for use in SACC.
 */
public abstract class JMAInternalFrame extends JInternalFrame
        implements InternalFrameListener
{	
    //**************************************************************************

    private ArrayList m_dependList = null;
    /**
     * The frame this one depends on; it is non-null only while this frame is in that frame's
     * dependant list.
     */
    private JMAInternalFrame m_dependFrame = null;
    /**
     * Bounds from just before the last maximize; they stay null until the frame is first
     * maximized.
     */
    private Rectangle m_restoreBounds = null;
    private boolean m_initialized = false;
    private boolean m_isInit = false;
    private String m_name;
    //**************************************************************************

    /**
     * Construct a new frame with the specified name.
     * 
     * @param name
     *            the name used to look up the title from
     *            'iframe.'+name+'.title'.
     */
    public JMAInternalFrame(String name)
            throws IllegalArgumentException
    {

        // The title is left empty here and filled in from resources below, after the name is
        // known.
        super(null, // no title yet
                // options
                true, //resizable
                true, //closable
                true, //maximizable
                true);//iconifiable
		
        // Closing goes through internalFrameClosing(), then dispose() and canClose(), so a
        // subclass can refuse to close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addInternalFrameListener(this);
        
        m_name = name;
        
        if(m_name == null || m_name.trim().length() == 0)
        {
            super.setTitle(ResourceManager.getString(getClass(),
                    "JMADialog.unknownTitle"));   
        }
        else
        {
            // For a name of "log" the title is read from the resource key 'iframe.log.title'.
            super.setTitle(ResourceManager.getString(getClass(),
                    "iframe." + m_name + ".title"));
        }
    }

    //**************************************************************************

    /**
     * Called when the object is ready to initialize itself after its settings
     * have been set.
     */
    protected abstract void maInitialize();
    
    /**
     * Called when the object is ready to cleanup but still has valid data
     * to access.
     */
    protected abstract void maCleanup();
	
    /**
     * Returns the title key for this frame. It is set via the name of the
     * frame in the constructor, and it is prepended with 'iframe.' to produce
     * the real title key.
     * 
     * @return The titleKey value
     */
    public String getTitleKey()
    {
        return m_name;
    }

    /**
     * Returns the id of this frame; none by default.
     */
    public Object getId()
    {
        return null;
    }

    //**************************************************************************

    /**
     * Overrides JInternalFrame.setMaximum() so that we cache off pre-maximized
     * bounds.
     * 
     * @param maximum
     *            the value to set described above
     * @exception java.beans.PropertyVetoException
     *                Description of Exception
     */
    public void setMaximum(boolean maximum)
            throws java.beans.PropertyVetoException
    {
        // don't do anything if the state hasn't changed
        if (isMaximum == maximum)
        {
            return;
        }

        // if the user is maximizing, cache off the currrent bounds
        if (maximum)
        {
            // The bounds are captured before the veto check, so a vetoed maximize still overwrites
            // the saved restore bounds.
            m_restoreBounds = getBounds();
        }

        Boolean oldValue = (isMaximum ? Boolean.TRUE : Boolean.FALSE);
        Boolean newValue = (maximum ? Boolean.TRUE : Boolean.FALSE);

        // A PropertyVetoException thrown here leaves isMaximum unchanged and fires no change
        // event.
        fireVetoableChange(IS_MAXIMUM_PROPERTY, oldValue, newValue);

        // Only the flag and the events are handled here; the actual resizing is left to whoever is
        // listening for the property change.
        isMaximum = maximum;

        firePropertyChange(IS_MAXIMUM_PROPERTY, oldValue, newValue);
    }

    //**************************************************************************

    /**
     * This method returns the rectangle that the window should get when it is
     * rerestored from its maximized state. This will be the most recent bounds
     * stored when maximizing, or the normal bounds set before use.
     * 
     * @return The restoreBounds value
     */
    public Rectangle getRestoreBounds()
    {
        // no restore bounds, must be new, return normal bounds
        if (m_restoreBounds == null)
        {
            return getNormalBounds();
        }

        return m_restoreBounds;
    }

    //**************************************************************************

    /**
     * Make the component visible when it becomes active. On the first call
     * that makes it visible the subclass is initialized and the size and
     * position are restored; depending on the current frames it may be
     * cascaded and maximized.
     * 
     * @param visible
     *            a boolean value used to specify if the frame should be
     *            (true) or not be visible (false)
     */
    public void setVisible(boolean visible)
    {
        // Setup runs on the first call that shows the frame; calls that hide it before then do
        // nothing extra.
        if (!m_initialized && visible)
        {
            maInitialize();
            JMADesktopPane desktopPane = MgmtConsole.getMgmtConsole()
                    .getDesktopPane();
            // set the size and position
            boolean restoredRect = SizeHelper.restoreWindowSize(this);

            // The position is restored even if restoring the size failed. Both must succeed for
            // the saved layout to be used.
            restoredRect = SizeHelper.restoreWindowPosition(this) &&
                    restoredRect;

            if (restoredRect)
            {
                // set the state
                JInternalFrame currFrame = desktopPane.getSelectedFrame();
                if (currFrame != null)
                {
                    try
                    {
                        // A frame with a restored layout follows the maximized state of the
                        // currently selected frame.
                        setMaximum(currFrame.isMaximum());
                    }
                    catch (Exception ex)
                    {
                        //wish we could do something about it, but no biggy
                        //lets gracefully exit
                    }
                }
            }
            else
            {
                JInternalFrame currFrame = desktopPane.getSelectedFrame();
                // maximize if necessary
                if ((desktopPane.getAllFrames().length == 1) ||
                        ((currFrame != null) && (currFrame.isMaximum()))
                        )
                {
                    desktopPane.cascade(this);
                    try
                    {
                        setMaximum(true);
                    }
                    catch (Exception ex)
                    {
                        //wish we could do something about it, but no biggy
                        //lets gracefully exit
                    }
                }
                else {
                    desktopPane.cascade(this);
                }
            }
            // Set only after placement is done, so internalFrameClosed() saves size and position
            // only for frames that were fully shown.
            m_initialized = true;
        }

        super.setVisible(visible);
    }

    /**
     * Is the frame disposable.
     * Always return true at least once for disposal to occur.
     * @return boolean - true if the frame is disposable.
     */
    protected boolean canClose()
    {
        return (true);
    }

    /**
     * perform and cleanup nessesarry and clean up. Calls dispose(boolean), with
     * true passed indicating checking is required. Checking is done by calling
     * canClose.
     */
    public void dispose()
    {
        dispose(true);
    }

    /**
     * dispose this frame.
     * 
     * @param check
     *            indcates if a call to canClose() should be performed.
     */
    public void dispose(boolean check)
    {
        // When check is false, canClose() is skipped; dependant frames are closed this way so they
        // cannot refuse.
        if (!check || (check && canClose()))
        {
            super.dispose();
        }
    }

    /**
     * Add a dependant frame to this frame. The dependant frame is told (via
     * setDependeeFrame) which frame it depends upon, and it is disposed when
     * this frame is closed.
     * 
     * @param frame
     *            the frame that is dependant on this frame
     */
    public void addDependantFrame(JMAInternalFrame frame)
    {
        // A frame that already depends on another frame is ignored. It cannot belong to two
        // frames.
        if (!frame.isDependant())
        {
            frame.setDependeeFrame(this);
            // if the list is null or doesn't have the frame then add it
            if ((m_dependList == null) || !m_dependList.contains(frame))
            {
                // if the number of dependants is 0
                if (m_dependList == null)
                {
                    m_dependList = new ArrayList();
                }
                m_dependList.add(frame);
            }
        }
    }

    /**
     * Remove a dependant frame for this frame. By removing a dependant frame it
     * will not be included in the list of frames notified on sub frame closing
     * and the frame will be notified that this frame is no longer its dependee.
     * 
     * @param frame
     *            the frame that is no longer dependant on this frame.
     */
    public void removeDependantFrame(JMAInternalFrame frame)
    {
        // The back-reference is cleared even when the frame is not in this frame's list.
        frame.setDependeeFrame(null);
        if (m_dependList != null)
        {
            m_dependList.remove(frame);
            // the list is empty no longer have a list
            if (m_dependList.isEmpty())
            {
                // if the number of dependants is 0
                m_dependList = null;
            }
        }
    }

    /**
     * is the frame dependant upon another frame
     * 
     * @return boolean - true if the frame is dependent.
     */
    public boolean isDependant()
    {
        return (m_dependFrame != null);
    }

    /**
     * Set the reference to the frame that this frame depends upon. The refrence
     * is set to null if this frame is no longer dependant.
     * 
     * @param dependFrame
     *            the frame that this frame depends upon. Set to null is this
     *            frame should assume no dependance
     */
    public void setDependeeFrame(JMAInternalFrame dependFrame)
    {
        m_dependFrame = dependFrame;
    }

    /**
     * return the frame that this frame depends upon
     * 
     * @return JMAInternalFrame - the fram this frame depends upon
     */
    public JMAInternalFrame getDependeeFrame()
    {
        return m_dependFrame;
    }

    //**************************************************************************

    /**
     * Called when the frame is opened. The default implementation does
     * nothing.
     * 
     * @param e
     *            the internal frame event that occured
     */
    public void internalFrameOpened(InternalFrameEvent e)
    {
    	
    }

    /**
     * dispose of the frame
     * 
     * @param e
     *            the internal frame event that occured
     */
    public void internalFrameClosing(InternalFrameEvent e)
    {
        dispose();
    }

    /**
     * This method is called after the frame is closed to do post closing work.
     * The actions taken are as follows:
     * <ol>
     * <li> Saves the size and position if the frame was initialized.
     * <li> maCleanup() to let the subclass cleanup.
     * <li> If it was a child for a frame then remove this frame from the list
     * of dependant frames.
     * <li> Tells the dependant frame(s) (in a while loop to ensure that if
     * there is an exception they are all disposed) to dispose of themselves.
     * </ol>
     * 
     * @param e
     *            the frame event that occured
     */
    public void internalFrameClosed(InternalFrameEvent e)
    {
        // Only frames that completed first-show setup have their size and position saved.
        if (m_initialized)
        {
            //store position
            SizeHelper.saveWindowSize(this);
            SizeHelper.saveWindowPosition(this);
        }
        
        JWaitCursor waitCursor = new JWaitCursor(this);

        try
        {

            // let subclass do a little work
            maCleanup();

            // remove ourself from the parent's list of dependants if necessary
       	    if (getDependeeFrame() != null)
            {
                // The parent's list is updated before the dependants are closed, so this frame is
                // no longer in any dependant list while the cascade runs.
                getDependeeFrame().removeDependantFrame(this);
            }

            // dependants is non-null so one or more frames are dependant, tell
            // them to dispose themselves
            while ((m_dependList != null) && !m_dependList.isEmpty())
            {
                // Each frame is removed from the list before it is disposed, so the loop ends even
                // if a dispose fails or re-enters.
                JMAInternalFrame dependFrame = (JMAInternalFrame) (m_dependList
                        .remove(0));

                try
                {
                    // Each dependant's own internalFrameClosed() runs, and that closes its own
                    // dependants in turn.
                    dependFrame.dispose(false);
                }
                catch (Exception ex)
                {
                    //ignore
                }
            }
            m_dependList = null;
        }
        catch (Exception ex)
        {
            MgmtConsole.displayMessage(4,
                "Failure closing internal frame - " + ex.toString(), ex, true);
        }
        finally
        {
            // The wait cursor is always released, even if cleanup throws.
            waitCursor.release();
        }
    }

    /**
     * This method is called when the frame is iconifed. It does nothing in this
     * implementation
     * 
     * @param e
     *            the frame event that occured
     */
    public void internalFrameIconified(InternalFrameEvent e)
    {
    }

    /**
     * This method is called when the frame is deiconified. It does nothing in
     * this implementation
     * 
     * @param e
     *            the frame event that occured
     */
    public void internalFrameDeiconified(InternalFrameEvent e)
    {
    }

    /**
     * This method refreshes a workspace window's state, or otherwise clears
     * the toolbar actions.
     * 
     * @param e
     *            the frame event that occured
     */
    public void internalFrameActivated(InternalFrameEvent e)
    {
        MgmtConsole console = MgmtConsole.getMgmtConsole();
        // A workspace window rebuilds its toolbar state; any other frame clears the toolbar so
        // actions from the previous frame do not remain.
        if (this instanceof WorkspaceWindow)
        {
            ((WorkspaceWindow) this).stateChanged(null);
        }
        else
        {
            //we make sure that no action bars linger by clearing them here,
            //the first call to create action bars has not yet been made.
            console.getToolBar().clearActions();
        }
    }

    /**
     * This method is called when the frame is deactivated. It does nothing in
     * this implementation
     * 
     * @param e
     *            the frame event that occured
     */
    public void internalFrameDeactivated(InternalFrameEvent e)
    {
    }

}
