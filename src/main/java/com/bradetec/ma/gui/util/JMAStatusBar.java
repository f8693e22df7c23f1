package com.bradetec.ma.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

//******************************************************************************

/**
 * A StatusBar class for SACC.
 */
public class JMAStatusBar extends JPanel
{
    /**
     * An instance field rather than a constant; the timer and null messages both fall back to it.
     */
    private String TEXT_READY = "Ready";
    // resets the status bar to 'Ready'
    private Timer m_timer;
    
    /**
     * Runs on whatever thread Helper.invoke chooses. Components that are neither a text field nor
     * a label are silently ignored.
     */
    static class TextUpdater implements Runnable
    {
        private Component comp;
        private String text;
        
        public TextUpdater(JComponent comp, String text)
        {
            this.comp = comp;
            this.text = text;
        }
        
        public void run()
        {
            if(comp instanceof JTextField)
            {
                ((JTextField)comp).setText(text);
            }
            else if(comp instanceof JLabel)
            {
                ((JLabel)comp).setText(text);
            }
        }
    }
    //**************************************************************************
		
    private static final int TIMER_DELAY = 5000;

    /**
     * Height in pixels for the progress bar's preferred size; its width comes from the layout.
     */
    private static final int PROGRESS_HEIGHT = 15;

    private JLabel m_statusArea;

    private JPanel panelProgress;

    private JProgressBar m_progressBar;

    /**
     * A plain flag with no synchronization, so the lock only holds for callers on one thread, such
     * as the event dispatch thread.
     */
    private boolean m_bProgressLock = false;

    //**************************************************************************

    /**
     * Construct a new JMAStatusBar.
     * 
     * @param action
     *            -- not used
     */
    public JMAStatusBar(Action action)
    {
        // Two equal columns: the status text on the left and the progress area on the right.
        super(new GridLayout(1, 2));
        init();
    }

    //**************************************************************************

    /**
     * obtain a lock on the progress bar. This ensures that only one class
     * accesses the progress bar at a time. This method returns enough
     * information for that class to complete the access. The following code
     * must be satisfied:
     * 
     * <pre>
     *    if((progressBar = statusBar.getProgressBar()) != null)
     *    {
     *       try
     *       {
     *          //change and use the progress bar
     *       }
     *       finally
     *       {
     *          statusBar.releaseProgressBar();
     *       }
     *    }
     *    else
     *    {
     *       //do something else.
     *    }
     * </pre>
     * 
     * @return JProgressBar the progress bar that can be changed and used.
     */
    public JProgressBar getProgressBar()
    {
        JProgressBar progressBar = null;
        // Returns null while another caller holds the lock; a caller that gets null must not call
        // releaseProgressBar().
        if (!m_bProgressLock)
        {
            if (m_progressBar != null)
            {
                m_bProgressLock = true;
                progressBar = m_progressBar;
            }
        }

        return (progressBar);
    }

    /**
     * release the lock on the progress bar obtained by getProgressBar().
     */
    public void releaseProgressBar()
    {
        // Any caller can release the lock; nothing checks that it is the one holding it.
        if (m_bProgressLock)
        {
            m_bProgressLock = false;
        }
    }

    //**************************************************************************

    /**
     * Sets the text to the status area. A non-null message is reset to
     * 'Ready' by the timer.
     * 
     * @param msg
     *            -- the text message to be displayed.
     */
    public void showStatusMessage(String msg)
    {
        // null shows 'Ready' without starting the timer.
        updateText(m_statusArea, (msg != null) ? msg : TEXT_READY);

        if(msg != null)
        {
            // restart() means a new message gets its full five seconds, even if an earlier
            // message's countdown was still running.
            m_timer.restart();
        }
    }
		
    /** set the text to the status area which will persist until another
     *  call is made.
     *  
     * @param msg -- the text message to be displayed.
     */
    public void setPersistentMessage(String msg)
    {
        m_timer.stop();
        updateText(m_statusArea, (msg != null) ? msg : TEXT_READY);		
    }
		
    protected void updateText(JComponent c, String msg)
    {
    	Helper.invoke(new TextUpdater(c, msg));
    }
		
    /**
     * Method to set the progress indicator to indeterminate or determinate mode
     * If true, then set progress indicator to indicate something is happening,
     * but we do not know percent complete If false, then set progress indicator
     * as percent complete.
     * 
     * @param bIndeterminate
     */
    public synchronized void monitorProgress(boolean bIndeterminate)
    {
        if (m_progressBar != null)
        {
            m_progressBar.setIndeterminate(bIndeterminate);
        }
    }

    //**************************************************************************

    /**
     * Initialization.
     */
    private void init()
    {

		// The timer fires once; its tick sets the text back to 'Ready' without restarting it.
		m_timer = new Timer(TIMER_DELAY, new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	        	// Five seconds after a status message the text is reset to 'Ready'.
	        	setPersistentMessage(TEXT_READY);
	        }
	    }
	    );
		m_timer.setRepeats(false);
        setBorder(new EmptyBorder(2, 2, 0, 0));

        // add status area to the left
        m_statusArea = new JLabel(TEXT_READY);
        add(m_statusArea);

        // create and add status indicator
        JPanel statusPanel = createStatusPanel();
        add(statusPanel);
    }

    /**
     * Status Indicator area to the right
     * 
     * @return status_panel
     */
    private JPanel createStatusPanel()
    {

        JPanel statusPanel = new JPanel(new BorderLayout());

        // create progress and lock indicator
        JComponent progressPanel = createCombinedStatusPanel();
        statusPanel.add(BorderLayout.CENTER, progressPanel);

        return statusPanel;
    }

    /**
     * Creates a combined status panel with the progress bar anchored on the
     * left and an indicator panel on the right.
     * 
     * @return The combinedStatusPanel value
     */
    private JPanel createCombinedStatusPanel()
    {
        // lay out in grid bag layout

        //setup combined status panel to contain progress bar and ro/rw
        // indicator
        JPanel combinedStatusPanel = new JPanel(new GridBagLayout());

        // add progress monitor
        JComponent progressIndicator = createProgressPanel();
        // Each component is added before its constraints are changed, because setAnchor() and
        // fillWidth() read the layout through comp.getParent().
        combinedStatusPanel.add(progressIndicator);
        setAnchor(progressIndicator,
                GridBagConstraints.WEST);
        fillWidth(progressIndicator);

        //add ro/rw indicator
        JComponent rorwIndicator = createIndicatorPanel();
        combinedStatusPanel.add(rorwIndicator);
        setAnchor(rorwIndicator,
                GridBagConstraints.EAST);
        fillWidth(rorwIndicator);

       return combinedStatusPanel;
    }

    private JPanel createProgressPanel()
    {

        JPanel progressPanel = new JPanel(new BorderLayout());

        m_progressBar = new JProgressBar(JProgressBar.HORIZONTAL);
        m_progressBar.setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        m_progressBar.setVisible(false);
        // getWidth() is 0 before the component is laid out, so the width here starts at 0 and only
        // the height matters.
        m_progressBar.setPreferredSize(new Dimension(m_progressBar.getWidth(),
                PROGRESS_HEIGHT));
        progressPanel.add(m_progressBar);
        return (progressPanel);
    }

    /**
     * Creates the empty, right aligned indicator panel.
     * 
     * @return The indicatorPanel value
     */
    private JPanel createIndicatorPanel()
    {
        // add lock/read-only indicator
        JPanel indicatorPanel = new JPanel(new FlowLayout(
                FlowLayout.RIGHT, 5, 1));

        return (indicatorPanel);
    }

    //**************************************************************************

    /**
     * sets the anchor setting for the specified component in its parent grid
     * bag
     * 
     * @param comp
     *            the component to act on
     * @param anchor
     *            the anchor value to set
     * @return The updated GridBagConstraints
     */
    public GridBagConstraints setAnchor(Component comp, int anchor)
    {
        // change the anchor to be the settings passed to this object.
        GridBagLayout gbl = (GridBagLayout) comp.getParent().getLayout();
        // GridBagLayout.getConstraints returns a copy, which is why the changed constraints must
        // be passed back with setConstraints.
        GridBagConstraints gbc = gbl.getConstraints(comp);
        if (gbc == null)
        {
            gbc = new GridBagConstraints();
        }
        gbc.anchor = anchor;
        gbl.setConstraints(comp, gbc);
        return gbc;
    }

    //**************************************************************************

    /**
     * sets the appropriate setting for filling the width of the specified
     * component in its parent grid bag
     * 
     * @param comp
     *            the component to act on
     * @return The updated GridBagConstraints
     */
    public GridBagConstraints fillWidth(Component comp)
    {
        // change the fill of the component's constraints
        GridBagLayout gbl = (GridBagLayout) comp.getParent().getLayout();
        GridBagConstraints gbc = gbl.getConstraints(comp);
        if (gbc == null)
        {
            gbc = new GridBagConstraints();
        }
        fillWidth(gbc);
        gbl.setConstraints(comp, gbc);
        return gbc;
    }

    /**
     * sets the appropriate setting for filling the width in the specified grid
     * bag constraints
     * 
     * @param gbc
     *            the GridBagConstraints to change
     */
    public void fillWidth(GridBagConstraints gbc)
    {
        // change the filling to use all the horizontal space
        switch (gbc.fill)
        {
        // NONE becomes HORIZONTAL and VERTICAL becomes BOTH. HORIZONTAL and BOTH already fill the
        // width and are left as they are.
        case GridBagConstraints.NONE:
            gbc.fill = GridBagConstraints.HORIZONTAL;
            break;
        case GridBagConstraints.VERTICAL:
            gbc.fill = GridBagConstraints.BOTH;
            break;
        }

        // if they didn't specify any stretch then change it so that it can
        // grow. Otherwise it will be left alone.
        if (gbc.weightx == 0)
        {
            gbc.weightx = 1;
        }
    }
}
