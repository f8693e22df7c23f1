package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.ViewAspectAdapter;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;

/**
 * This is a ViewAspectAdapter that wraps a button which opens a password dialog.
 */
public class JPasswordButtonViewAspectAdapter extends ViewAspectAdapter
                                              implements ActionListener
{

   // button action id
   public static final String RES_ACTION     = "password.default";

  // member variables

    private Object         m_password;

    /**
     * Holds the single listened-to button; the listener is moved whenever the button is replaced.
     */
    private JButton        m_viewComponent;

    /**
     * Decides the value type: byte[] when hashed, String otherwise.
     */
    private boolean        m_hashed;

    // Should we use a default value (if we have a null)?
    private boolean        m_useDefault;

    /**
     * A single action instance is shared for the life of the adapter and becomes the target of any
     * existing BasicAction on the button.
     */
    private final BasicAction m_defAction = new PasswordAction();


  //
  // CONSTRUCTORS
  //

    /**
     * Constructor
     * 
     * @param modelAspectId model aspect id
     * @param viewComponent view component (the wrapped button)
     * @param editRule edit rule
     * @param viewValueConverter (value formatter)
     * @param modelEditMediator edit mediator to process
     * @param isHashed indicates that the password represents a hashed return
     * datatype used for model aspect
     */
    public JPasswordButtonViewAspectAdapter(ModelAspectId        modelAspectId,
                                            JButton              viewComponent,
                                            EditRule             editRule,
                                            ViewValueConverter   viewValueConverter,
                                            ModelEditMediator    modelEditMediator,
                                            boolean              isHashed)
    {
        // use a default value if we have a null
        this (modelAspectId, viewComponent, 
                editRule, viewValueConverter, modelEditMediator, isHashed, true);
    }

    /**
     * Constructor
     * 
     * @param modelAspectId model aspect id
     * @param viewComponent view component (the wrapped button)
     * @param editRule edit rule
     * @param viewValueConverter (value formatter)
     * @param modelEditMediator edit mediator to process
     * @param isHashed indicates that the password represents a hashed return
     * datatype used for model aspect
     * @param useDefault adapter should return a default value if we have null
     */
    public JPasswordButtonViewAspectAdapter(ModelAspectId        modelAspectId,
                    JButton              viewComponent,
                    EditRule             editRule,
                    ViewValueConverter   viewValueConverter,
                    ModelEditMediator    modelEditMediator,
                    boolean              isHashed,
                    boolean              useDefault)
    {
    	super(modelAspectId, editRule, viewValueConverter, modelEditMediator);

        // Called before the flags are assigned. setViewComponent does not read them, so the order
        // is harmless as written.
        setViewComponent(viewComponent);
        m_useDefault = useDefault;
        m_hashed = isHashed;
    }

    private void setViewComponent(JButton viewComponent)
    {
        //remove the listener from the previous component
        if(m_viewComponent != null)
            m_viewComponent.removeActionListener(this);

        //associate the ViewComponent, it should be delegated.
        m_viewComponent = viewComponent;
        // A button with no action gets the password action. One that already has a BasicAction is
        // redirected to it. Any other action is left alone, so clicking will not open the dialog.
        if(m_viewComponent.getAction() == null)
        {
            m_viewComponent.setAction(getDefaultAction());
        }
        else
        {
            Action cur = m_viewComponent.getAction();
            if( cur instanceof BasicAction)
                ((BasicAction)cur).setTargetAction(getDefaultAction());
        }
        m_viewComponent.addActionListener(this);
    }

    /**
     * Get the wrapped view component.
     * 
     * @return wrapped view component
     */
    public Component getViewComponent()
    {
        return(m_viewComponent);
    }

    /**
     * Is the password hashed.
     * 
     * @return if(hashed)
     */
    public boolean isHashed()
    {
        return(m_hashed);
    }

    public BasicAction getDefaultAction(){
        return m_defAction;
    }

    //
    // basic passthrough ViewAspectAdapter methods
    //

    // actual set/getViewAspectValue() methods come later
    public boolean isEditable()
    {
        // Editability is mirrored entirely by the button's enabled state; there is no separate
        // flag.
        return(m_viewComponent.isEnabled());
    }

    public void setEditable(boolean isEditable)
    {
        if (isEditable != m_viewComponent.isEnabled())
            m_viewComponent.setEnabled(isEditable);
    }

    public Object getViewAspectValue()
    {
        Object rvalue = null;

        // A stored password always wins. The default is only produced while nothing has been set.
        if( null != m_password )
        {
            rvalue = m_password;
        }
        else
        {
            if( m_useDefault )
            {
                // When not hashed this is null too, so useDefault only affects hashed aspects.
                rvalue = getDefaultPassword();
            }
        }

        return( rvalue );
    }

    public String getViewAspectStringValue()
    {
        // Returns null when getViewAspectValue returns null, for example when unhashed with no
        // value set. A byte[] is rendered by its content.
        Object value = getViewAspectValue();
        if (value instanceof byte[])
            return (Arrays.toString((byte[])value));
        return (value == null ? null : value.toString());
    }

    protected void setViewAspectValue(Object value)
                                      throws IllegalArgumentException
    {
        // A null value is ignored and leaves the previous password in place, so this path cannot
        // clear a password.
        if(value != null)
        {
            if(isHashed())
            {
                // A non-byte[] value for a hashed aspect is dropped without error, while the
                // unhashed branch below throws.
                if(value instanceof byte[] == false)
                    return;

                m_password = value;
            }
            else
            {
                if(value instanceof String == false)
                    throw new IllegalArgumentException(
                            getModelAspectId().getName() + " : invalid password format - expecting byte[], got " +
                            value.getClass().getName());
                m_password = value;
            }
        }
    }

    /**
     * Sets the password value and notifies the model of the change.
     *
     * @param value the new password value
     */
    public void setPasswordValue(Object value)
                                 throws IllegalArgumentException
    {
        // The model is notified even when setViewAspectValue ignored the value.
        setViewAspectValue(value);
        // and notify the model directly
        this.fireChangeEvent();
    }

    protected void setViewAspectStringValue(String value)
        throws IllegalArgumentException
    {
        // Hashed aspects refuse string input outright. Plain aspects accept any string, including
        // null, which clears the password.
        if(isHashed())
             throw new IllegalArgumentException(
                             getModelAspectId().getName() + " : can't take hashed password as a string - insecure!");
        m_password = value;
    }

     /**
     *  Gets the hash of an empty password, or null if the password is not hashed.
     */
    private Object getDefaultPassword()
    {
        byte[] hashedPassKey = null;

        if(isHashed())
        {
            try
            {
                // The default for a hashed aspect is the hash of the empty string. On failure,
                // null is returned after the error is reported.
                hashedPassKey = PasswordHash.doSHA("");
            }
            catch(Exception pex)
            {
                MgmtConsole.getMgmtConsole().notifyMessage(4,
                        "Error getting password.", pex, true);
            }
        }
        return hashedPassKey;
    }

    class PasswordAction extends BasicGuiAction
    {
      public PasswordAction()
      {
         super( RES_ACTION );
      }

      public void actionPerformed( ActionEvent event )
      {
         // The dialog needs a JMADialog or JMAFrame ancestor as its owner. If there is none, the
         // click does nothing.
         JPasswordDialog dialog = null;

         //try to locate a dialog
         JMADialog dlg = (JMADialog)SwingUtilities.getAncestorOfClass(JMADialog.class,
               getViewComponent()) ;

         //if we found it, then associate it with it.
         if(dlg != null)
         {
            dialog = new JPasswordDialog(dlg);
         }
         else
         {
             //try to find the frame
            JMAFrame frame = (JMAFrame)SwingUtilities.getAncestorOfClass(JMAFrame.class,
               getViewComponent()) ;

            //if we found it, then associate it with it.
            if(frame != null)
               dialog = new JPasswordDialog(frame);
         }

         //if we still have nothing, then exit
         if(dialog == null){
            return;
         }

         dialog.setVisible(true);

         //always check to see if this was ok'ed by the user.
         if(dialog.getCloseCommand() == JMADialog.CLOSE_OK){

            // Only an OK close (close command 0) stores the value. Cancel leaves the previous
            // password untouched.
            m_password = isHashed() ? dialog.getHashedPassword() : dialog.getPassword();
            //fire the notification to the model that the data has changed.
            fireChangeEvent();
         }

         //always dispose of the dialog!
         dialog.dispose();
      }
   }

    /**
     * Intentionally empty; the work happens in PasswordAction through the button's action.
     */
    public void actionPerformed(ActionEvent ev)
    {
    }

}
