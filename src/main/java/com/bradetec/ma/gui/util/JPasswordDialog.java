package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

/**Provides a simple dialog for the user to enter a password in for the password folders.
 * Supports a confirmation code, password encryption and verification of passwords.
 *
 */
public class JPasswordDialog extends JMADialog
{
    /**Field that holds the entered password */
    protected JPasswordField passwordField;

    /**Field that can be used for confirmation purposes */
    protected JPasswordField confirmField;

    /**
     * Created in internalInitialize; until then getContentPane returns null.
     */
    private JPanel m_contentPanel;

    /**
     * Creates a password dialog owned by a frame.
     *
     * @param owner frame that owns this dialog
     */

    public JPasswordDialog(JMAFrame owner)
    {
        super(owner, "JPasswordDialog");
        // A fixed size keeps the two-field layout from being stretched.
        setResizable(false);
    }

    public JPasswordDialog(JMADialog owner)
    {
       // use this intialization in the case where another JMADialog owns this dialog
       super(owner,"JPasswordDialog");
       setResizable(false);
    }

    /**
     * Gets the content pane from the dialog - the dialog's content is placed in this panel
     *
     * @return the content pane
     *
     */
    public Container getContentPane()
    {
        // This override sends all content additions to the inner panel rather than the dialog's
        // real content pane.
        return m_contentPanel;
    }

    /**
     * Initializes the parent dialog of the JPasswordDialog
     * this method sets up the location of the new main panel
     */
    protected void internalInitialize()
    {
        super.internalInitialize();
        m_contentPanel = new JPanel(new BorderLayout(2,2));
        // super.getContentPane() is needed here because this class's own getContentPane returns
        // the panel being added.
        super.getContentPane().add(m_contentPanel);
    }

    /**
     * Initializes the password dialog for usage in SonicMA
     */
    protected void maInitialize()
    {
         // This runs after internalInitialize, so getContentPane already returns the inner panel.
         JPartitionPanel main = new JPartitionPanel(true, "p", null);
         getContentPane().add(main, BorderLayout.CENTER);

         //layout the password scheme properly.
         JPartitionPanel passwordContent = new JPartitionPanel(
            false, "p,r", "", 5, 0, 0);
         main.add(passwordContent);

         //
         //two descriptor fields:
         //

         // password
         passwordField = new JPasswordField(16);
         passwordContent.addRow(ResourceManager.getString(getClass(), "dialog.JPasswordDialog.Password"),
                    passwordField);

         //confirm!
         confirmField = new JPasswordField(16);
         passwordContent.addRow(ResourceManager.getString(getClass(), "dialog.JPasswordDialog.ConfirmPassword"),
                    confirmField);

    }

    /**
     * Gets an array of actions that are associated with the buttons, so that the buttons
     * can use the text/icon/actionPerformed event
     *
     * @return an array of objects, each object is associated with a button in the gui
     *
     */
    public Action[] getButtonActions()
    {
        return new Action[] {
             new OkButtonAction("dialog.ok", JPasswordDialog.this),
             new CancelButtonAction("dialog.cancel")
             };
    }
    ////////
    //  SHA Hashing tools
    // ///////


    /**
     * Gets the hashed password entered by the user in the password field
     *
     * @return the hashed password as a byte[] to store in the model, or null if
     * no password was entered. Errors are reported through the management console.
     *
     */
    public byte[] getHashedPassword()
    {
        byte[] hPassword = null;
        try
        {
            String password = getPassword();
            // An empty entry yields null rather than the hash of "", which is not the same as the
            // adapter's default password.
            if(password != null && password.length()>0)
                hPassword = PasswordHash.doSHA(password);
        }
        catch(Exception pex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4,
                    "Error while getting password.", pex, true);
        }
        return hPassword;
    }

    ////////
    //  Password Field tools.
    // ///////

    /**
     * Gets the password that was entered by the user.
     *
     * @return the password stored in the text field. If the <code>text</code> field is not set, returns <code>null</code>
     *
     */
    public String getPassword()
    {
        if (passwordField.getPassword() == null)
            return null;
        // A new String is made from the char array, so the password also lives on as an immutable
        // string.
        return new String(passwordField.getPassword());
    }

    /**
     * Sets the password that was entered by the user.
     *
     * @param text the desired text field entry
     *
     */
    public void setPassword(String text)
    {
        passwordField.setText(text);
    }

    /**
     * Gets the password that was entered by the user.
     *
     * @return the password stored in the text field as a char array. If the <code>text</code> field
     * is not set, returns <code>null</code>
     *
     */
    public char[] getPasswordChars()
    {
        if (passwordField.getPassword() == null)
            return null;
        return passwordField.getPassword();
    }

    /**
     * Sets the password that was entered by the user.
     *
     * @param c the desired text field entry as a char[]
     *
     */
    public void setPasswordChars(char[] c)
    {
        if(c == null)
        {
            passwordField.setText(null);
        }
        else
        {
            passwordField.setText(new String(c));
        }
    }

    /**
     * Gets the password that was entered by the user.
     *
     * @return the password stored in the text field as a byte[]. If the <code>text</code> field
     * is not set, returns <code>null</code>
     *
     */
    public byte[] getPasswordBytes()
    {
        if (passwordField.getPassword() == null)
            return null;
        // Uses the platform default charset, so non-ASCII passwords may give different bytes on
        // different machines.
        return new String(passwordField.getPassword()).getBytes();
    }

    /**
     * Sets the password that was entered by the user.
     *
     * @param b the desired text field entry as a byte[]
     *
     */
    public void setPasswordBytes(byte[] b)
    {
        if(b == null)
            passwordField.setText(null);
        else
            passwordField.setText(new String(b));
    }

    ////////
    //  Confirmation Tools.
    // ///////

    /**
     * Gets the confirmation field's text that was entered by the user.
     * @return the confirmation field's text.  If the <code>text</code> field is not set, returns <code>null</code>
     *
     */
    public String getConfirmPassword()
    {
        if (confirmField.getPassword() == null)
            return null;
        return new String(confirmField.getPassword());
    }

    ////////
    //  Miscellaneous tools
    // ///////

    /**
     * Checks the Password value the user entered, and validates whether or not it matches
     * the confirmation field.
     * @param password the 1st field
     * @param confirmation the 2nd (confirmation) field
     * @return valid
     *
     */
    public boolean validatePassword(String password, String confirmation)
    {
        boolean valid = false;

        if( password != null && confirmation != null )
        {
            // Two empty strings count as a match, so an empty password can be confirmed.
            if(password.equals(confirmation))
                valid = true;
        }
        return (valid);
    }

    /**
     * Custom cleanup function for any particular model dialog? Standard cleanup of all JFrames
     * and JDialogs is handled generically, but custom needs can be taken care of here.
     *
     */
    protected void maCleanup()
    {
        // generally, do nothing
    }


    //
    // CANCEL BUTTON:  default impl for the cancel button
    //
    protected class CancelButtonAction extends BasicGuiAction {
        public CancelButtonAction(String resID){
            super(resID);
        }

        public void actionPerformed(ActionEvent ev){
            super.actionPerformed(ev);
            Component c = (Component) ev.getSource();
            // The lookup uses JDialog, and the result is cast to JPasswordDialog. This holds only
            // while the button's nearest JDialog ancestor is this dialog.
            JPasswordDialog dialog = (JPasswordDialog)SwingUtilities.getAncestorOfClass(JDialog.class, c);

            // A close command of -1 marks a cancel; callers treat only 0 as OK.
            dialog.m_closeCommand = CLOSE_CANCEL;
            dialog.setVisible(false);
        }
    }

    //
    // OK button: default impl for the ok button
    //
    protected class OkButtonAction extends BasicGuiAction {
        protected Component m_parent;

        public OkButtonAction(String resID, Component parent){
            super(resID);
            m_parent = parent;
        }

        public void actionPerformed(ActionEvent ev){
            super.actionPerformed(ev);
            Component c = (Component) ev.getSource();
            JPasswordDialog dialog = (JPasswordDialog)SwingUtilities.getAncestorOfClass(JDialog.class, c) ;

            // The dialog closes only when both fields match. Otherwise it stays open with an error
            // shown over the owner.
            if(dialog.validatePassword(dialog.getPassword(), dialog.getConfirmPassword())){
                // A close command of 0 is what PasswordAction checks before storing the password.
                dialog.m_closeCommand = CLOSE_OK;
                dialog.setVisible(false);
            }
            else
            {
                //display the failure
                JOptionPane.showMessageDialog(m_parent,
                    ResourceManager.getString(getClass(), "dialog.JPasswordDialog.ValidateError"),
                    ResourceManager.getString(getClass(), "dialog.JPasswordDialog.title"),
                    JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
