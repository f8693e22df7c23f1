/*
 * Shows a modal dialog that reports a failed request to a connection target and asks whether to
 * fail over, retry or cancel. The constructor picks the title and error text from the exception
 * type, reports the error to the management console, lays out an icon beside target, URL and
 * message rows, and centres the dialog over its parent. Each button stores its response code (2
 * failover, 1 retry, 0 cancel) in m_option and closes the dialog, and a button is enabled only
 * when its code is among the allowed values passed in. Because the dialog is modal, the caller
 * reads getResponseValue after setVisible(true) returns.
 */
package com.bradetec.ma.gui.domain;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.ExtendedImageIcon;
import com.bradetec.ma.gui.util.JButtonPanel;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.mf.comm.InvokeTimeoutCommsException;
import com.bradetec.mf.comm.InvokeTimeoutException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JFailoverDialog extends JDialog  
{
    /**
     * Starts at 0, the cancel code, so closing the window without pressing a button reports
     * cancel.
     */
    short          m_option = 0;
    /**
     * The codes the caller permits; each action's isEnabled searches this array.
     */
    short []       m_allowedValues;

    public JFailoverDialog( JMAFrame mgmtFrame, String connectionName, String connectionURL, Exception exc, short[] allowedValues )
    {
        // The third argument makes the dialog modal; the title is set below once the exception
        // type is known.
        super(mgmtFrame, "", true);
        m_allowedValues = allowedValues;
        String title = "Request Failure";
        if ((Object) exc instanceof InvokeTimeoutCommsException)
        {
            title = "Communication Failure";
        }

        setTitle(title);
        // Closing the window is routed to doCancel, which hides and disposes the dialog without
        // touching m_option.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setResizable(false);

        addWindowListener(new WindowAdapter()
                          {
                              public void windowClosing(WindowEvent e)
                              {
                                  doCancel();
                              }
                          });

        JButtonPanel buttonPanel = new JButtonPanel(false);

        buttonPanel.addButton(new FailoverAction());
        buttonPanel.addButton(new RetryAction());
        buttonPanel.addButton(new CancelAction());

        String errorMsg = null;
        // The timeout case is tested before the connection failure case; any other exception shows
        // its own message, which may be null.
        if (exc instanceof InvokeTimeoutException)
        {
            errorMsg = "Timeout while communicating with target";
        }
        else if ((Object) exc instanceof InvokeTimeoutCommsException)
        {
            errorMsg = "Connection failure while communicating with target";
        }
        else
        {
            errorMsg = exc.getMessage();
        }

        // The error and its exception are also passed to the console's message handling before the
        // dialog appears.
        MgmtConsole.getMgmtConsole().notifyMessage(1, errorMsg, exc, false);

        JPartitionPanel msgPanel = new JPartitionPanel(false,"p,r",null);
        msgPanel.addRow ("Target", new JLabel(connectionName));
        msgPanel.addRow ("URL", new JLabel(connectionURL));
        msgPanel.addRow ("Error message", new JLabel(errorMsg));

            JLabel promptLabel = null; 
        // The prompt icon layers a delete overlay on the domain icon.
        ExtendedImageIcon icon1 = new ExtendedImageIcon(ResourceManager.getIcon(this.getClass(), "Domain"),
                                                        ResourceManager.getIcon(this.getClass(), "deleteoverlay"));
            promptLabel = new JLabel("", icon1, JLabel.CENTER);
        promptLabel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));

        JPartitionPanel horzPanel = new JPartitionPanel(false,"p,r","");
        horzPanel.add(promptLabel);
        horzPanel.add(msgPanel);

        JPartitionPanel folderPanel = new JPartitionPanel(true, "p,p", null);
        folderPanel.add(horzPanel);

        getContentPane().add(folderPanel);
        getContentPane().add(JPartitionPanel.merge("r,p,r",
                                                    false, new Component[] {
                                                    new JPanel(),
                                                    buttonPanel,
                                                    new JPanel() }), BorderLayout.SOUTH);
        // pack must run before centring, because getCenteredLocation uses the dialog's preferred
        // size.
        pack();
        setLocation(getCenteredLocation());
    }

    public void setVisible(boolean b)
    {
        super.setVisible(b);
    }

    public short getResponseValue()
    {
        return m_option;
    }

    private void doCancel() 
    {
        setVisible(false);
        dispose();
    }

    /**
     * With the parent at (100, 50) sized 800x600 and the dialog 400x200, the result is (300, 250).
     * A dialog larger than its parent lands above or left of the parent's corner.
     */
    private Point getCenteredLocation() 
    {
        Point parentLocation = this.getParent().getLocation();
        Dimension parentSize = this.getParent().getSize();
        Dimension mySize     = this.getPreferredSize();
        
        return new Point( parentLocation.x+(parentSize.width-mySize.width)/2, 
                             parentLocation.y+(parentSize.height-mySize.height)/2);
    }

    /**
     * Linear search of the allowed codes; an empty array leaves every button disabled.
     */
    protected boolean isAllowedValue(short response)
    {
        for ( int i = 0;i < m_allowedValues.length; i ++)
        {
            if (m_allowedValues[i] == response)
                return true;
        }
        return false;
    }

    private class FailoverAction extends BasicGuiAction
    {
        public FailoverAction()
        {
            super("dialog.failover");
        }

        public boolean isEnabled()
        {
            return isAllowedValue((short) 2);
        }

        public void actionPerformed(ActionEvent e)
        {
            m_option = 2;

            doCancel();
        }
    }

    private class RetryAction extends BasicGuiAction
    {
        public RetryAction()
        {
            super("dialog.retry");
        }

        public boolean isEnabled()
        {
            return isAllowedValue((short) 1);
        }

        public void actionPerformed(ActionEvent e)
        {
            m_option = 1;
            doCancel();
        }
    }

    private class CancelAction extends BasicGuiAction
    {
        public CancelAction()
        {
            super("dialog.cancel");
        }

        public boolean isEnabled()
        {
            return isAllowedValue((short) 0);
        }

        public void actionPerformed(ActionEvent e)
        {
            m_option = 0;
            doCancel();
        }
    }
}
