/*
 * Provides a bare property dialog for a config folder: it passes the "folder" key and a model
 * class to the tabbed property-sheet superclass, adds no controls or bindings since initUI and
 * initForm are empty, and offers only a Close button. CloseAction wraps the given action under the
 * "dialog.close" key.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JMAFrame;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 *  Properties Dialog for the config folder
 */
public class ConfigFolderDialog extends JPropSheetTabbedDialog {
	
	public ConfigFolderDialog(JMAFrame parent){
        this(parent, ConfigFolderModel.class);
	}
    
    protected ConfigFolderDialog(JMAFrame parent, Class modelClass){
        super(
            parent,
            "folder",
            modelClass);        	
	}
    
    public Action[] getButtonActions() {
        return new Action[] {
            new CloseAction(getDefaultCancelAction())};
    }
    
    public void initUI() throws Exception {

    }

    public void initForm() throws Exception{

    }

  private JPanel createGeneralPanel(){
  	JPanel ret = new JPanel();
	return ret;
  }

	
	public class CloseAction extends BasicGuiAction {

        public CloseAction(Action a) {
            super("dialog.close", a);
        }
    }
	  
}
