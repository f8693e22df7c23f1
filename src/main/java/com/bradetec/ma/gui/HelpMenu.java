/*
 * Help menu with a single About item. Its action is kept in a field, so getHelpAboutAction returns
 * the same instance the menu uses. Choosing the item builds a JAboutDialog owned by the console
 * frame, loads it with a fresh model and shows it. Any exception along the way goes to
 * MgmtConsole.displayMessage as text and does not propagate.
 */
package com.bradetec.ma.gui;

import com.bradetec.ma.gui.util.BasicAction;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBasicMenu;

import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

import javax.swing.Action;

/**
 * Help menu
 */
final class HelpMenu extends JBasicMenu
{
    private BasicAction  m_helpAboutAction;
    
    public HelpMenu(MouseListener mouseListener)
    {
        super(new HelpAction());
        
        setMouseListener(mouseListener);
        m_helpAboutAction = new HelpAboutAction();
        // The action is added directly, and the menu creates the matching item for it.
        add(m_helpAboutAction);
    }
    
    public Action getHelpAboutAction()
    {
        return m_helpAboutAction;
    }

    class HelpAboutAction extends BasicGuiAction
    {
        public HelpAboutAction()
        {
            super("help.about");
        }

        public void actionPerformed(ActionEvent event)
        {
            // Dialog construction, model loading and display all sit in one try block, so a
            // failure at any step ends in the same message.
            try
            {
                JAboutDialog aboutDialog = new JAboutDialog(MgmtConsole.getMgmtConsole());
                aboutDialog.editInstance(null, aboutDialog.getModel(), false);
                aboutDialog.setVisible(true);
            }            
            catch (Exception ex)
            {
                MgmtConsole.displayMessage(4, ex.toString(), true);
            }
        }
    } // end class HelpAboutAction

    ////
    // Runtime classes...
    ////

    static class HelpAction extends BasicGuiAction
    {
        public HelpAction()
        {
            super("help");
        }
    } // end class Help
    
    
} // end class HelpMenu
