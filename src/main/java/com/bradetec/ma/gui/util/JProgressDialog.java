/*
 * Shows a dialog with an indeterminate progress bar and a Cancel button while a SwingWorker runs.
 * Callers must call setWorker before showing it, since setVisible(true) starts the worker, and
 * setContent can add a component above the bar. Both the Cancel button and the window close box go
 * to doCancel, which interrupts the worker, then hides and disposes the dialog.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class JProgressDialog extends JDialog
{   
    private SwingWorker m_worker;
    private JProgressBar m_bar = new JProgressBar();
    private JButton m_btnCancel;

    public JProgressDialog(JMADialog parent, String title, boolean modal)
    {
        super(parent, title, modal);
    }

    public JProgressDialog(JMAFrame parent, String title, boolean modal)
    {
        super(parent, title, modal);
        
        // Closing is left to the windowClosing listener so that the worker is interrupted before
        // the dialog goes away.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setResizable(false);
        
        // Add the window listener
        addWindowListener(new WindowAdapter()
        {
           public void windowClosing(WindowEvent e)
           {
               doCancel();
           }
        });
        
        m_bar.setIndeterminate(true);
        
        // Cancel button
        m_btnCancel = new JButton("Cancel");
        m_btnCancel.setDefaultCapable(true);
        m_btnCancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                doCancel();
            }
        });
        
        JPartitionPanel box = JPartitionPanel.merge("r,p,r", false, new Component[] { new JPanel(), m_btnCancel, new JPanel() });
        
        JPartitionPanel toppane = JPartitionPanel.merge("p,p", true, new Component[] { m_bar, box });
        
        getContentPane().add(toppane, BorderLayout.SOUTH);
        
        pack();
        // Comes after pack so the preferred size used for centering is final; setContent packs
        // again but does not recenter.
        setLocation(getCenteredLocation());
    }
    
    public JProgressBar getProgressBar()
    {
        return m_bar;
    }
    
    public JButton getCancelButton()
    {
        return m_btnCancel;
    }
    
    public void setWorker(SwingWorker worker)
    {
        m_worker = worker;
    }
    
    public void setContent(JComponent content)
    {
        getContentPane().add(JPartitionPanel.wrap(content), BorderLayout.CENTER);
        
        pack();
    }
    
    public void setVisible(boolean visible)
    {
        // The worker starts first because a modal dialog's setVisible(true) blocks until the
        // dialog is hidden.
        if (visible)
            m_worker.start();
        
        super.setVisible(visible);
    }
    
    private void doCancel()
    {
        try
        {
            // Cancel still hides and disposes the dialog when no worker was set.
            if (m_worker != null)
            {
                m_worker.interrupt();
            }
            
            setVisible(false);
            
            dispose();
        }
        catch(Exception ex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Error performing cancel operation.", ex, true);
        }
    }
    
    private Point getCenteredLocation()
    {
        Point parentLoc = getParent().getLocation();
        Dimension parentDim = getParent().getSize();
        Dimension thisDim = getPreferredSize();
        
        // Centers over the parent: a parent at (100,50) sized 800x600 with a 200x100 dialog gives
        // (400,300). A dialog larger than its parent gets negative offsets, so it starts left of
        // or above the parent.
        return new Point(parentLoc.x + (parentDim.width - thisDim.width)/2, parentLoc.y + (parentDim.height - thisDim.height)/2);
    }
}
