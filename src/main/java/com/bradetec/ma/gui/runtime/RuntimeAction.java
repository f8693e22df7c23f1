/*
 * Swing action that runs a named operation on a runtime plugin. actionPerformed optionally asks
 * for confirmation. invokeAction then funnels through its overloads to the four-argument form,
 * which calls the plugin's invokeAction on a new background thread, keeping the event thread free.
 * isEnabled turns start and stop off depending on the plugin's current state code.
 */
package com.bradetec.ma.gui.runtime;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.common.runtime.IComponentState;
import com.bradetec.mf.common.runtime.IContainerState;
import com.bradetec.mf.common.runtime.IState;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/*** 
 * Default Action to "do things with a plugin". A specialized subclass can use
 * this default constructor and override invokeAction().
 *
 */
public class RuntimeAction extends BasicGuiAction{

    protected IRuntimePlugin m_plugin;
    protected String m_prompt;
    protected String m_action;
    /**
     * Passed unchanged to the plugin; the shorter constructors use -1.
     */
    protected int m_timeoutFactor;
    
    
    public RuntimeAction( IRuntimePlugin plugin, String basicKey, String action ) {
        this( plugin, basicKey, action, null);
    }

    public RuntimeAction( IRuntimePlugin plugin, String basicKey, String action, String confirm ) {
        this( plugin, basicKey, action, confirm, -1 );
    }

    public RuntimeAction( IRuntimePlugin plugin, String basicKey, String action, String confirm, int timeoutFactor ) {
        super( basicKey );
        m_plugin = plugin;
        // A null confirm means the action runs without asking.
        m_prompt = confirm;
        m_action = action;
        m_timeoutFactor = timeoutFactor;
    }

    /**
     * default actionPerformed implementation that requests confirmation if required,
     * and invokes the provided runtime operation.
     *
     * If your operation requires parameters or expects a return value, you must
     * override invokeAction.
     */
    public void actionPerformed( ActionEvent ae ) {
        int confirm = JOptionPane.YES_OPTION;

        if ( m_prompt != null ) {
            confirm = MgmtConsole.getMgmtConsole().showConfirmDialog(m_prompt, "Perform operation", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
        }

        // Any answer other than Yes, including closing the dialog, cancels the action.
        if ( confirm == JOptionPane.YES_OPTION ) {
            invokeAction();
        }
    }

    /**
     * Checks the plugin state to decide if the action is applicable.
     */
    public boolean isEnabled() {
        // A missing state disables the action. For container and component states, "start" is
        // disabled at state code 3 and "stop" at code 1. All other combinations stay enabled.
        boolean isApp = true;

        IState theState = m_plugin.getAttributes().getState();
        
        if(theState == null){
        	isApp = false;
        }else{
        	if ( theState instanceof IContainerState ) {
        		if ( m_action.equals( "start" ) && theState.getState() == 3) {
        			isApp = false;
        		}
        		if( m_action.equals( "stop" ) && theState.getState() == 1 ) {
        			isApp = false;
        		}
        	}
        	
        	if ( theState instanceof IComponentState ) {
        		if ( m_action.equals( "start" ) && theState.getState() == 3) {
        			isApp = false;
        		}
        		if( m_action.equals( "stop" ) && theState.getState() == 1 ) {
        			isApp = false;
        	}
        	}	
        }
        
        return isApp;
    }

    /**
     * Runs m_action with no arguments and the stored timeout.
     */
    protected void invokeAction() {
        invokeAction( new Object[]{}, new String[]{} );
    }

    protected void invokeAction( Object[] args, String[] sig ) {
        if ( m_action == null ) {
            System.err.println( "RuntimeAction::invokeAction : Action not defined for " + getValue( Action.NAME ) );
        } else {
            invokeAction( m_action, args, sig, m_timeoutFactor );
        }
    }

    /**
     * Same as the two-argument form, but with a caller-chosen timeout instead of m_timeoutFactor.
     */
    protected void invokeAction( Object[] args, String[] sig, int timeout ) {
        if ( m_action == null ) {
            System.err.println( "RuntimeAction::invokeAction : Action not defined for " + getValue( Action.NAME ) );
        } else {
            invokeAction( m_action, args, sig, timeout );
        }
    }

    /**
     * Runs an operation name other than m_action on the same plugin with the stored timeout.
     */
    protected void invokeAction( String action, Object[] args, String[] sig ) {
        invokeAction( action, args, sig, m_timeoutFactor );
    }


    protected void invokeAction( final String action, final Object[] args, final String[] sig,
            final int timeout ) {
        if ( m_plugin == null ) {
            System.err.println( "RuntimeAction::invokeAction : Plugin not defined for " + getValue( Action.NAME ) );
        } else {
            // invoke operation in background thread
            Runnable doAction = new Runnable() {
                public void run() {
                    m_plugin.invokeAction(action, args, sig, timeout);
                }
            };
            // A fresh thread per call; its result and any exception stay on that thread and never
            // reach the caller.
            new Thread( doAction ).start();
        }
    }
}
