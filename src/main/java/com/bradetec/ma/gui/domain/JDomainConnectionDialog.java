/*
 * Edits a domain connection in a two-tab property sheet: a General tab for name, domain, URL,
 * credentials and the default flag, and an Advanced tab for management node, timeouts,
 * notification subscription settings and load balancing. The constructor creates every Swing
 * field, initUI places the fields into the tabs, and initForm binds each field to a model aspect
 * through adapters built on the dialog's mediator, so both init methods depend on the fields
 * already existing. Timeout fields go through TimeoutConverter, which rejects values below a
 * minimum number of seconds. DomainConnectionValidator blocks creation or edit when the connection
 * name is blank.
 */
package com.bradetec.ma.gui.domain;

import com.bradetec.ma.gui.propsheets.JPropSheetTabbedDialog;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.ResourceManager;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.IntToStringConverter;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelValidationException;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

public class JDomainConnectionDialog extends JPropSheetTabbedDialog 
{
    /**
     * The widgets are created once in the constructor and shared by the layout methods and by the
     * adapter bindings in initForm, where each is tied to the aspect named there.
     */
    private JTextField            m_connectionName;
    private JTextField            m_domainName;
    private JTextField            m_url;
    private JTextField            m_userName;
    private JPasswordField        m_password;
    private JCheckBox             m_default;
    private JTextField            m_managementNode;
    private JTextField            m_connectTimeout;
    private JTextField            m_socket_connect_timeout;
    private JTextField            m_timeout;
    private JTextField            m_subscriptionTimeout;
    private JTextField            m_subscriptionRenewalInterval;
    private JCheckBox             m_loadBalancing;

    public JDomainConnectionDialog(JMAFrame mgmtConsole)
    {
        super(mgmtConsole, "domain.connection", DomainConnectionModel.class);
        
        // Only the connection name gets an explicit width of 25 columns; the other fields are
        // built with the default column count.
        m_connectionName = new JTextField(25);
        m_domainName = new JTextField();
        m_url = new JTextField();
        m_userName = new JTextField();
        m_password = new JPasswordField();
        m_default = new JCheckBox();
        m_managementNode = new JTextField();
        m_connectTimeout = new JTextField();
        m_socket_connect_timeout = new JTextField();
        m_timeout = new JTextField();
        m_subscriptionTimeout = new JTextField();
        m_subscriptionRenewalInterval = new JTextField();
        m_loadBalancing = new JCheckBox();

        setResizable(false);

        // The validator is consulted on edit and creation of the model object; see
        // DomainConnectionValidator.
        setValidator(new DomainConnectionValidator());       
    }

    public Dimension getPreferredSize()
    {
        return preferredSize();
    }

    protected void initUI() throws Exception
    {
        // Tab titles are looked up in the resource bundle for this class; only the general and
        // advanced tabs are added to the sheet.
        String generalTabTitle = ResourceManager.getString(
                    getClass(), "dialog.domain.tab.general.label");
                    
        ResourceManager.getString(
                    getClass(), "dialog.domain.tab.ft.label");

        String advancedTabTitle = ResourceManager.getString(
                    getClass(), "dialog.domain.tab.advanced.label");

        addTabPanel( generalTabTitle, createGeneralPanel() );
        addTabPanel( advancedTabTitle, createAdvancedPanel() );
    }

    protected void initForm() throws Exception
    {
        // Every binding uses EditRule.ALWAYS, so all fields stay editable. JPasswordField is a
        // JTextField, so the password goes through the same text-field adapter as the plain
        // fields.
        createJTextFieldAdapter("connectionName", m_connectionName, EditRule.ALWAYS);
        createJTextFieldAdapter("domainName", m_domainName, EditRule.ALWAYS);
        createJTextFieldAdapter("url", m_url, EditRule.ALWAYS);
        createJTextFieldAdapter("userName", m_userName, EditRule.ALWAYS);
        createJTextFieldAdapter("password", m_password, EditRule.ALWAYS);
        createJCheckBoxAdapter("default", m_default, EditRule.ALWAYS);
        createJTextFieldAdapter("managementNode", m_managementNode, EditRule.ALWAYS);
        // TimeoutConverter(10000) divides by 1000, giving a minimum of 10 seconds, so entering 9
        // fails conversion while 10 is accepted; the socket connect timeout uses
        // TimeoutConverter(0), so any value of 0 or more passes.
        createJTextFieldAdapter("connectTimeout", m_connectTimeout, EditRule.ALWAYS, new TimeoutConverter(10000));
        createJTextFieldAdapter("socketConnectTimeout", m_socket_connect_timeout, EditRule.ALWAYS, new TimeoutConverter(0));
        createJTextFieldAdapter("timeout", m_timeout, EditRule.ALWAYS, new TimeoutConverter(10000));

        // The subscription timeout and renewal interval use the plain integer converter, so they
        // get neither the minimum check nor the blanking of -1 that TimeoutConverter applies.
        createJTextFieldAdapter("notificationSubscriptionTimeout", m_subscriptionTimeout, EditRule.ALWAYS, new IntToStringConverter());
        createJTextFieldAdapter("notificationSubscriptionRenewalInterval", m_subscriptionRenewalInterval, EditRule.ALWAYS, new IntToStringConverter());

        createJCheckBoxAdapter("loadBalancing", m_loadBalancing, EditRule.ALWAYS);
    }

    private JPanel createGeneralPanel()
    {
        ResourceManager.getString(
                    getClass(), "dialog.domain.general.parameters.label");
        String connectionNameLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.connection_name.label");
        String domainNameLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.domain_name.label");
        String urlLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.connection_url.label");
        String userNameLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.user_name.label");
        String passwordLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.password.label");
        String defaultLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.general.default.label");
        
        // The default check box carries its own text, so it is added below as a row without a
        // separate label.
        m_default.setText(defaultLabel);
        
        // The connection name, domain name and URL labels are prefixed with "*"; of these, only
        // the connection name is checked by the validator.
        JPartitionPanel generalPanel = new JPartitionPanel("General Settings");
        generalPanel.addRow("*" + connectionNameLabel, m_connectionName);
        generalPanel.addRow("*" + domainNameLabel, m_domainName);
        generalPanel.addRow("*" + urlLabel, m_url);
        generalPanel.addRow(userNameLabel, m_userName);
        generalPanel.addRow(passwordLabel, m_password);
        generalPanel.addRow(m_default);

        // The group is wrapped in an outer panel built with the layout spec "p,p", the same
        // wrapping the advanced tab uses.
        JPartitionPanel panel = new JPartitionPanel(true, "p,p", null);
        panel.add(generalPanel);

        return panel;
    }

    private JPanel createAdvancedPanel()
    {
        String groupHeader = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.group.connection.label");
        String nodeLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.node.label");
        String loadBalancingLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.load_balancing.label");
        String connectTmoutLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.connect_timeout.label");
        String socketTmoutLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.ft.socket_time_out.label");
        String timeoutLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.timeout.label");
        String subscriptionTimeoutLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.notification_subscription_timeout.label");
        String subscriptionRenewalIntervalLabel = ResourceManager.getString(
                    getClass(), "dialog.domain.advanced.notification_subscription_renewal_interval.label");

        // One seconds unit label is reused beside every timeout and interval field, matching the
        // seconds scale TimeoutConverter compares against.
        String unitSeconds = ResourceManager.getString(
                    getClass(), new Object[] {"unit", "seconds"});
        
        JPartitionPanel groupPanel = new JPartitionPanel(groupHeader);
        groupPanel.addRow(nodeLabel, m_managementNode);
        groupPanel.addRow(connectTmoutLabel, m_connectTimeout, unitSeconds);
        groupPanel.addRow(socketTmoutLabel, m_socket_connect_timeout, unitSeconds);
        groupPanel.addRow(timeoutLabel, m_timeout, unitSeconds);
        groupPanel.addRow(subscriptionTimeoutLabel, m_subscriptionTimeout, unitSeconds);
        groupPanel.addRow(subscriptionRenewalIntervalLabel, m_subscriptionRenewalInterval, unitSeconds);
        groupPanel.addRow(loadBalancingLabel, m_loadBalancing);

        JPartitionPanel panel = new JPartitionPanel(true, "p,p", null);
        panel.add(groupPanel);

        return panel;
    }


    /**
     * Overload for fields that need no conversion; it passes a null converter to the four-argument
     * version.
     */
    protected JTextFieldAdapter createJTextFieldAdapter(String aspectId,
                                        JTextField delegate, EditRule rule)
    {
        return createJTextFieldAdapter(aspectId, delegate, rule, null);
    }

    protected JTextFieldAdapter createJTextFieldAdapter(String aspectId,
                JTextField delegate, EditRule rule, ViewValueConverter converter)
    {
        // The adapter ties the widget, its aspect id, edit rule and converter to the dialog's
        // mediator; initForm does not use the returned adapter.
        JTextFieldAdapter modelObject = new JTextFieldAdapter(
                    ModelAspectId.forName(aspectId), delegate,
                    rule, converter, getMediator());
                    
        return modelObject;
    }

    protected JCheckBoxAdapter createJCheckBoxAdapter(String aspectId,
                        JCheckBox delegate, EditRule rule)
    {
        // Check boxes are always bound without a converter.
        JCheckBoxAdapter modelObject = new JCheckBoxAdapter(
                    ModelAspectId.forName(aspectId), delegate,
                    rule, null, getMediator());
                    
        return modelObject;
    }

    /**
     * Conversion errors are trimmed at the last comma, so a message "Bad value, detail" becomes
     * "Bad value". A message with no comma, such as TimeoutConverter's minimum message, is shown
     * whole. Any other failure uses the superclass message.
     */
    protected String getModelEditFailureMessage( Throwable e )
    {
        String failureMessage = null;
        if ( e instanceof ViewValueConversionException )
        {
            failureMessage = ((ViewValueConversionException)e).getMessage();
            int index = failureMessage.lastIndexOf( ',' );
            if (index != -1) 
            {
                failureMessage = failureMessage.substring( 0, index );
            }
        }
        else
        {
            failureMessage = super.getModelEditFailureMessage( e );
        }
        
        return failureMessage;
    }


///////////////////////////////////////////////////////////////////////////////
// Inner Classes
///////////////////////////////////////////////////////////////////////////////

    private class DomainConnectionValidator implements ModelObjectValidator
    {
        /**
         * Reads the connection name aspect and rejects it when it is empty or only whitespace: "
         * " trims to length 0 and throws. The nested IllegalArgumentException carries the aspect
         * name.
         */
        public void validateModelEdit(ModelObjectAdapter theModelObject) throws ModelValidationException
        {
            String connectionName = (String)theModelObject.getAspectValue(
                                            ModelAspectId.forName("connectionName"));

            if (connectionName.trim().length() == 0)
            {
                throw new ModelValidationException(
                            "A value for 'Connection Name' isn't specified. " +
                            "This is a required field",
                            new IllegalArgumentException("connectionName"));
            }
        }
        
        /**
         * Creation applies the same rule as an edit.
         */
        public void validateModelCreation(ModelObjectAdapter theModelObject) throws ModelValidationException
        {
            validateModelEdit(theModelObject);
        }
    
        /**
         * Deletion is always allowed.
         */
        public void validateModelDeletion(ModelObjectAdapter theModelObject) throws ModelValidationException
        {
            // do nothing.
        }
    }

    /**
     * Integer converter for timeout fields that enforces a lower bound in seconds and turns a
     * model value of -1 into an empty view value.
     */
    private class TimeoutConverter extends IntToStringConverter
    {
        private int m_minimum;
        
        /**
         * The minimum arrives in milliseconds and is stored in whole seconds by integer division,
         * so 10000 gives 10 and 0 gives 0.
         */
        public TimeoutConverter(long minimum)
        {
            super(false);
            m_minimum = (int)(minimum / 1000);
        }
        
        public Object viewValueToModel(Object viewValue) 
                            throws ViewValueConversionException
        {
            Integer rc = null;
            
            // Parsing is left to the base converter, and the parsed value is then compared with
            // the minimum: with a minimum of 10, an input of 5 throws and 10 is returned.
            rc = (Integer)super.viewValueToModel(viewValue);
            if (rc.intValue() < m_minimum)
            {
                throw new ViewValueConversionException(
                  "Invalid timeout - value must be >= " + m_minimum + " seconds.");
            }
            
            return rc;
        }
        
        public Object modelValueToView(Object modelValue)
            throws ViewValueConversionException
        {
            // A model value of -1 becomes a null view value instead of the text "-1"; every other
            // value, Integer or not, goes through the base conversion.
            if (modelValue instanceof Integer)
            {
                if(((Integer)modelValue).intValue() == -1)
                {
                    return null; 
                }
            }
            
            return super.modelValueToView(modelValue);
        }
    }
}
