package com.bradetec.ma.gui.util;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

//******************************************************************************

/**
 * Subclass of JFrame for the application's main window. Closing the window asks canClose()
 * first, and once it is closed the subclass cleans up and the application ends.
 */
public abstract class JMAFrame extends JFrame implements WindowListener
{
    private boolean m_initialized = false;
    private String m_name;

    //**************************************************************************

    /**
     * Construct a new frame with the specified name.
     *
     * @param name
     *            the name used to look up the title from
     *            'frame.'+name+'.title'.
     */
    public JMAFrame(String name)
    {
        m_name = name;
        // e.g. the name "main" looks up "frame.main.title" from the resources of the runtime
        // class.
        setTitle(ResourceManager.getString(getClass(), "frame." + m_name + ".title"));

        // Closing goes through windowClosing(), so a subclass can refuse to close.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // The frame listens to its own window events, so closing needs no outside listener.
        addWindowListener(this);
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
     * Returns the title key for this frame, the name given to the constructor.
     */
    public String getTitleKey()
    {
        return m_name;
    }

    /**
     * Sets the image shown in the frame's title bar and task bar; null is ignored.
     */
    public void setImageIcon(ImageIcon icon)
    {
        if (icon != null)
        {
            setIconImage(icon.getImage());
        }
    }

    /**
     * On the first call that shows the frame the subclass is initialized and the saved size
     * and position are restored; without saved values the frame takes three quarters of the
     * screen, centred.
     */
    public void setVisible(boolean visible)
    {
        // Only the first show does this; hiding and showing again keeps the current size and
        // position.
        if (!m_initialized && visible)
        {
            // The subclass is initialized before any size is restored and before the frame
            // appears.
            maInitialize();

            boolean sized = SizeHelper.restoreWindowSize(this);
            if (!sized)
            {
                Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
                // e.g. a 1920x1080 screen gives a 1440x810 frame.
                setSize(screen.width * 3 / 4, screen.height * 3 / 4);
            }
            if (!SizeHelper.restoreWindowPosition(this))
            {
                // Relative to null centres the frame on the screen.
                setLocationRelativeTo(null);
            }
            // Set only after every step succeeds; if maInitialize throws, the next show tries
            // again.
            m_initialized = true;
        }

        super.setVisible(visible);
    }

    /**
     * Is the frame disposable. Always return true at least once for disposal to occur.
     * @return boolean - true if the frame is disposable.
     */
    protected boolean canClose()
    {
        return (true);
    }

    //**************************************************************************

    //
    // WindowListener
    //

    /**
     * Disposes the frame if canClose() allows it. The event may be null.
     */
    public void windowClosing(WindowEvent e)
    {
        // With DO_NOTHING_ON_CLOSE this dispose is the only way the close button closes the frame.
        if (canClose())
        {
            dispose();
        }
    }

    /**
     * Saves the size and position, lets the subclass clean up and ends the application.
     */
    public void windowClosed(WindowEvent e)
    {
        // A frame never shown has no size or position worth saving.
        if (m_initialized)
        {
            SizeHelper.saveWindowSize(this);
            SizeHelper.saveWindowPosition(this);
        }

        // The exit is in finally, so the application ends even when cleanup throws.
        try
        {
            maCleanup();
        }
        finally
        {
            System.exit(0);
        }
    }

    public void windowOpened(WindowEvent e)
    {
    }

    public void windowIconified(WindowEvent e)
    {
    }

    public void windowDeiconified(WindowEvent e)
    {
    }

    public void windowActivated(WindowEvent e)
    {
    }

    public void windowDeactivated(WindowEvent e)
    {
    }
}
