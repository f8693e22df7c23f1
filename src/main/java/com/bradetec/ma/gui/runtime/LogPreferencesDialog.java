/*
 * Lets the user set the log viewer's maximum buffer size and retrieve size in kilobytes. initUI
 * fills the fields from the frame's current byte values divided by 1024. OkAction validates the
 * entries, then pushes the byte values into the frame and reloads its text. Finally it persists
 * them through the frame's preferences manager and closes.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.runtime.propsheets.JRuntimeDialog;
import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;

import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Create the Dialog that allows selection of the maximum view buffer size 
 * and the Retrieve Size
 *  
 */
class LogPreferencesDialog extends JRuntimeDialog {

    private JTextField maxBufferSizeTextField = null;
    private JTextField retrieveSizeTextField = null;
    /**
     * Owning log frame; it supplies the initial values and receives the validated ones.
     */
    private ViewLogInternalFrame frame = null;

    public LogPreferencesDialog( ViewLogInternalFrame frame ) {

        super( (JMAFrame)JOptionPane.getFrameForComponent(frame), "viewlog.preferences" );
        this.frame = frame;
    }

    /*
     * Validates the buffer size and retrieve size selected by the user
     */
    private int validateBufferSize(String maxBuf, String retrv) {
        
        // Returns 0 on success and 1 on any rejected input after showing an error message; the
        // frame is changed only when every check passes.
        try {
            long buf = Long.parseLong(maxBuf);
            long ret = Long.parseLong(retrv);
            
            // Both sizes must lie in 200..1000 Kbytes inclusive, and the retrieve size may not
            // exceed the buffer size.
            if(buf < 200 || buf > 1000){
                JOptionPane.showMessageDialog(this, "Max Buffer Size cannot be less than 200 Kbytes and greater than 1000 Kbytes", "Input Error", JOptionPane.ERROR_MESSAGE);
                return 1;
            }
            
            if(ret < 200 || ret > 1000){
                JOptionPane.showMessageDialog(this, "Retrieve Size should be between 200 Kbytes and 1000 Kbytes", "Input Error", JOptionPane.ERROR_MESSAGE);
                return 1;
            }
            
            if(buf < ret){
                JOptionPane.showMessageDialog(this, "Retrieve Size cannot be more than Max Buffer Size", "Input Error", JOptionPane.ERROR_MESSAGE);
                return 1;
            }
                        
            // Kbytes become bytes: buffer 500 and retrieve 300 set readLength to 307200 and
            // maxBuffer to 512000, and the text is then reloaded with 307200 bytes.
            frame.setReadLength(ret * 1024);
            frame.setMaxBuffer(buf * 1024);
            frame.setLogText(ret * 1024);
            
        }
        catch(NumberFormatException e){
            // Empty or non-integer text in either field ends up here.
            JOptionPane.showMessageDialog(this, "Enter a Valid Size Value in Kb.", "Input Error", JOptionPane.ERROR_MESSAGE);
            return 1;
        }
        
        return 0;
    }

    /**
     * Persist the values in the preferences file
     */
    public void setPreferences() {

        // Values are stored in bytes as held by the frame, not as the Kbytes typed.
        frame.getP_manager().setString("preferences.log", "readLength", String.valueOf(frame.getReadLength()), true);
        frame.getP_manager().setString("preferences.log", "maxBuffer", String.valueOf(frame.getMaxBuffer()), true);
    }

    public BasicAction getDefaultOKAction() {

        return new OkAction();
    }

    protected void initForm() throws Exception {

    }

    /**
     * Initialize the buffer size dialog  
     */
    protected void initUI() throws Exception {
        
        JPartitionPanel mainPanel = new JPartitionPanel();
        mainPanel.setBorder(BorderFactory.createTitledBorder("Log Preferences"));
        
        maxBufferSizeTextField = new JTextField(20);
        retrieveSizeTextField = new JTextField(20);
        
        //Initialize the current values displayed in the Kb
        maxBufferSizeTextField.setText(new Long((frame.getMaxBuffer() / 1024)).toString());
        // Integer division truncates, so a byte value that is not a multiple of 1024 shows rounded
        // down; for example, 307300 shows as 300.
        retrieveSizeTextField.setText(new Long((frame.getReadLength() / 1024)).toString());
        
        mainPanel.addRow("Max Viewer Buffer Size",maxBufferSizeTextField," Kbytes");
        mainPanel.addRow("Retrieve Size",retrieveSizeTextField," Kbytes");
        
        super.getContentPane().add(JPartitionPanel.wrap(mainPanel));
    }

    /**
     * Internal action handler that handles the OK button action
     * 
     *  
     */
    public class OkAction extends BasicGuiAction {

        public OkAction()
        {
            super( "dialog.ok" );

        }

        public void actionPerformed( ActionEvent ae )
        {
            // Preferences are saved and the dialog closed only when validation returns 0;
            // otherwise the dialog stays open for correction.
            int i = validateBufferSize(maxBufferSizeTextField.getText(), retrieveSizeTextField.getText());
           
            if(i == 0){
                setPreferences();
                dispose();
            }
        }
    }
}
