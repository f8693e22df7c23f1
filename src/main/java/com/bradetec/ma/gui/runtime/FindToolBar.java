/*
 * Provides the find bar of a log viewer frame: typing searches the frame's text, Next and Previous
 * step through matches, and a status label plus the field's background report the outcome. All
 * searching is done by the ViewLogInternalFrame, and this bar only interprets its results, where
 * -1 means no match. The counters nextCount and previousCount record whether the current search
 * has matched in each direction. That decides whether a later miss reads as "not found" or as
 * reaching the end or beginning of the log.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.util.BasicGuiAction;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import modelobjects.layout.PartitionLayout;

class FindToolBar extends JToolBar implements DocumentListener 
{

    private ViewLogInternalFrame frame = null;

    private JTextField textField = new JTextField(20);

    private JButton closeButton = null;

    private JButton nextButton = null;

	private JButton previousButton = null;
    
    private JCheckBox matchCaseCheckBox = null;

	private String findString = "";
    
    private JLabel statusLabel = new JLabel("");

	/**
	 * These codes serve both as actions for findStringStatus and as statuses for setStatus, where
	 * FOUND falls to the default branch.
	 */
	public static final int FOUND = 0;
	public static final int ON_TEXT = 1;	
	public static final int ON_NEXT = 2;
	public static final int ON_PREVIOUS = 3;

    /**
     * Matches seen so far in each direction; zero means a miss is reported as not found.
     */
    private int nextCount = 0;
    private int previousCount = 0;
    
    public FindToolBar(ViewLogInternalFrame frame) 
    {
        this.frame = frame;
        setFloatable(false);
        setRollover(true);
        setLayout(new PartitionLayout(false, "p,p,p,p,p,p,r",5));
        setBorder(BorderFactory.createEtchedBorder());
        textField.getDocument().addDocumentListener(this);

        closeButton = new JButton(new BasicGuiAction("ContainerPlugin.viewlog.close") 
        {        
            public void actionPerformed(ActionEvent e) 
            {
                FindToolBar.this.setVisible(false);
            }
        });     
       
        nextButton = new JButton(new NextAction());
		previousButton = new JButton(new PreviousAction());        
        
        matchCaseCheckBox = new JCheckBox("Match Case");
        matchCaseCheckBox.addItemListener(new ItemListener()
	        {
				public void itemStateChanged(ItemEvent e) 
				{
					// When case matching is switched off and the frame's current selection already
					// equals the search text ignoring case, both counters are set to 1. A
					// following miss then reports the end or beginning of the log rather than not
					// found; otherwise both counters restart at 0.
					if (!matchCaseCheckBox.isSelected() &&
						getFindString().equalsIgnoreCase(FindToolBar.this.frame.getSelectedText()))
					{
						nextCount = 1;
						previousCount = 1;
					} else
					{
						nextCount = 0;
						previousCount = 0;					
					}
				}
	        });
        
        add(closeButton);
        add(new JLabel("Find: "));
        add(textField);
        add(nextButton);
		add(previousButton);		
        add(matchCaseCheckBox);
        add(statusLabel);
    }
    
    public void resetCounters()
    {
    	nextCount = 0;
    	previousCount = 0;
    }

    public boolean getMatchCase()
    {
        return matchCaseCheckBox.isSelected();
    }
    
    public void setFocus()
    {
        textField.requestFocus();
    }

    /**
     * Every edit of the search text, including deletions, reruns the search in the frame and
     * updates the status.
     */
    public void changedUpdate(DocumentEvent e) 
    {      	    	
        findStringStatus(ON_TEXT);
    }
    
    public void insertUpdate(DocumentEvent e) 
    {      
    	findStringStatus(ON_TEXT);
    }
    
    public void removeUpdate(DocumentEvent e) 
    {      
    	findStringStatus(ON_TEXT);
    }
    
    /**
     * For ON_NEXT, a miss after at least one forward match shows "Reached end of the log", while a
     * miss with nextCount at 0 shows "String Not Found". Example: typing finds a match (both
     * counters become 1), Next finds another (nextCount 2, previousCount 0), and a further Next
     * misses, so the end-of-log message appears.
     */
    private void findStringStatus(int action)
    {
		int find = -1;
		
		switch (action)
        {
            case ON_TEXT:           	
                if (frame.searchString() == -1)
                {
                	nextCount = 0;
                	previousCount = 0;
                	setStatus(ON_TEXT);
                }
                else
                {
                	setStatus(FOUND);
                	nextCount++;
                	previousCount++;                  
                }
                break;

            case ON_NEXT:
				find = frame.searchNext();
				
				if (find == -1)
				{
					if (nextCount == 0)
                    {
                    	setStatus(ON_TEXT);
                    }
					else
					{
						setStatus(ON_NEXT);
					}
				} else
				{
					nextCount++;
					previousCount = 0;
					setStatus(FOUND);
				}
				break;
           
			case ON_PREVIOUS: 
				find = frame.searchPrevious();
				if (find == -1)
				{
					if (previousCount == 0)
					{
						setStatus(ON_TEXT);						
					}
					else
					{					
						setStatus(ON_PREVIOUS);
					}
				} else
				{
					previousCount++;
					nextCount = 0;
					setStatus(FOUND);
				}
				break;
            
            default: break;                 
        }
    }

    /**
     * ON_TEXT turns the field red and shows a not-found message. ON_NEXT and ON_PREVIOUS restore
     * the white background and name the boundary reached, and FOUND or any other code clears the
     * message.
     */
    public void setStatus(int status)
    {
        switch (status)
        {
            case ON_TEXT: 
                statusLabel.setText("     String Not Found");
                textField.setBackground(new Color(192,72,72));
                break;

			case ON_NEXT:
				textField.setBackground(Color.WHITE);
				statusLabel.setText("     Reached end of the log");				
				break;
				
			case ON_PREVIOUS:
				textField.setBackground(Color.WHITE);
				statusLabel.setText("     Reached beginning of the log");				
				break;
				
            default:
                textField.setBackground(Color.WHITE);
                statusLabel.setText("");
                break;
        }
    }	

    /**
     * Reads the current field text on each call and keeps it in findString.
     */
    public String getFindString()
    {
	    findString = textField.getText();
	    return findString;    
    }
    
    /**
     * Bound to the N mnemonic; runs a forward search through findStringStatus.
     */
    public class NextAction extends BasicGuiAction 
    {
        public NextAction() 
        {
            super("ContainerPlugin.viewlog.next");
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_N));
        }

        public void actionPerformed(ActionEvent e) 
        { 	
        	findStringStatus(ON_NEXT);            
        }
    }

	/**
	 * Bound to the P mnemonic; runs a backward search through findStringStatus.
	 */
	public class PreviousAction extends BasicGuiAction 
    {
        public PreviousAction() 
        {
            super("ContainerPlugin.viewlog.previous");   
            putValue(Action.MNEMONIC_KEY, new Integer(KeyEvent.VK_P));            
        }

        public void actionPerformed(ActionEvent e) 
        {  		     	
	        findStringStatus(ON_PREVIOUS);   
        }
    } 
}
