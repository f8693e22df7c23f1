package com.bradetec.ma.gui.runtime;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Create a Slider object that allows selection of content to be viewed 
 * in the LogViewerText area.
 *  
 */

class LogViewerSlider extends JSlider implements ChangeListener, MouseListener, MouseMotionListener {

    /**
     * One popup, holding the text area, is reused for every press and drag.
     */
    final JPopupMenu pop = new JPopupMenu();

    JPanel parent;
    ViewLogInternalFrame frame = null;
    JTextArea toolTipText = new JTextArea();

    public LogViewerSlider( ViewLogInternalFrame frame ) {

        super(JSlider.HORIZONTAL);

        this.frame = frame;

        // The range is 0 to the log file size in bytes, read once at construction.
        setMaximum(frame.getLogFileSize());
        setMinimum(0);

        addMouseListener(this);
        addMouseMotionListener( this );
        addChangeListener( this);

        toolTipText.setEditable(false);
        setToolTipText(0);
        
        pop.add(toolTipText);
        
        pop.setDoubleBuffered(true);
    }

    /**
     * Set the Tool tip text for the selection bar.
     * @param value Slider position 
     */
    public void setToolTipText(int value) { 
        // Percentage of the log in view from this position. With size 1000000 and read length
        // 200000, position 0 gives 20 and position 900000 gives 10. Integer division makes k
        // whole.
        float k = 0;

        // Get the log file size
        int size = frame.getLogFileSize(); 
        
        // An empty or unknown size blanks the text and avoids dividing by zero.
        if(size <= 0){
            toolTipText.setText("");
            return;
        }
        
        // Check if the amount needed to display on the screen is possible.
        if((size - value) > frame.getReadLength()) {
                k = (frame.getReadLength() * 100L) / size ;
        } else if( value == 0 ){
            k = 100;
        } else {
            k = ((size - value) * 100) / size;
        }
        
        int sizeInKbytes = (size == 0 ? size : size / 1024 );

        int newValue = (value == 0 ? value : value / 1024);
        toolTipText.setText(Math.ceil(k) + "% of log in view");
        toolTipText.append("\nLog Size is " + sizeInKbytes + " Kbytes");
        toolTipText.append("\nViewing from " + newValue + " Kbytes");
    }

    /**
     * Set the text in the LogViewerText based on the new value selected 
     * in the slider
     *
     */
    public void stateChanged( ChangeEvent arg0 )
    {
        JSlider slide = (JSlider)arg0.getSource();
        setToolTipText(slide.getValue());
        // The log is reloaded only when dragging ends, not on every intermediate value.
        if(!slide.getValueIsAdjusting()) {
            frame.setLogText(frame.getReadLength());            
        }
    }
    
    public void showToolTip( MouseEvent arg0 )
    {
        // Shows the popup 30 pixels above the slider, near the pointer.
        pop.show(arg0.getComponent(), arg0.getX()-5, -30);
    }

    public void mouseClicked( MouseEvent arg0 )
    {
    }

    public void mouseEntered( MouseEvent arg0 )
    {
    }

    public void mouseExited( MouseEvent arg0 )
    {
    }

    public void mousePressed( MouseEvent arg0 )
    {
        showToolTip( arg0 );
    }

    public void mouseReleased( MouseEvent arg0 )
    {
        pop.setVisible(false);
    }

    public void mouseDragged( MouseEvent arg0 )
    {
        showToolTip( arg0 );
    }

    public void mouseMoved( MouseEvent arg0 )
    {
    }

}
