/*
 * Action keyed by the "ContainerPlugin.viewlog.preferences" resource that opens a new
 * LogPreferencesDialog for its log frame each time it fires.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.util.BasicGuiAction;

import java.awt.event.ActionEvent;

/**
 * Preferences action that opens the log preferences dialog
 *  
 */
class PreferencesAction extends BasicGuiAction {

    ViewLogInternalFrame frame = null;
    
    PreferencesAction( ViewLogInternalFrame frame ) {

        super( "ContainerPlugin.viewlog.preferences" );
        this.frame = frame;
    }

    public void actionPerformed( ActionEvent e )
    {
        LogPreferencesDialog newDialog = new LogPreferencesDialog( frame );
        newDialog.setVisible(true);
        newDialog.setModal(true);
    }

}
