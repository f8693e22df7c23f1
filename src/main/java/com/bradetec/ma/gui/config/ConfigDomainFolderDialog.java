/*
 * Builds the property dialog for the root config domain, with controls for management security,
 * the authentication domain, auditing, centralized logging and log file size thresholds. The
 * constructor creates every control, initForm binds each one to a named model aspect through an
 * adapter registered with the mediator, and contributeToUI lays them out on two tabs. maInitialize
 * reloads the model's security and audit settings, then enables or disables controls by user name
 * and security state. Listeners keep dependent controls in step with the checkboxes.
 * MyQueryConverter supplies the domain list, storing only element names in the model, so initForm
 * must run before the security checkbox listener can use it.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.gui.util.BasicGuiAction;
import com.bradetec.ma.gui.util.JBrowseButton;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.JPartitionPanel;
import com.bradetec.ma.gui.util.QueryConverter;
import com.bradetec.ma.gui.util.ReferenceToStringConverter;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.gui.util.Utils;
import com.bradetec.mx.config.IConfigElement;
import com.bradetec.mx.config.IConfigServer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.LongToStringConverter;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 *  Properties Homepage for the root config domain
 */
public class  ConfigDomainFolderDialog extends AbstractDomainFolderDialog {
	
    /**
     * Bound to the securityEnabled aspect; its listener enables or disables authenticationDomains
     * and picks a value for it.
     */
    protected JCheckBox  enableSecurity;
    protected JComboBox  authenticationDomains;
    /**
     * Set in initForm and null before then; the security checkbox listener reads it to choose the
     * default domain or the none entry.
     */
    private MyQueryConverter authDomainConverter;

    protected JCheckBox  auditConfigChanges;
    protected JCheckBox  auditMgmtOps;
    /**
     * Enabled only while at least one of the two audit checkboxes is selected, as decided by
     * checkForAnyAudit.
     */
    protected JCheckBox propogateAuditToDS;
    protected JTextField configFile;
    protected JButton    configFileChooser;
    
    protected JCheckBox  enableCentralizedLogging;
    
    protected JTextField centralizedLogDir;

    /**
     * This field and the next are shown with a "bytes" unit and converted between Long model
     * values and text by LongToStringConverter.
     */
    protected JTextField logFileThreshold;   
    protected JTextField logFileRolloverThreshold;   

	
	public ConfigDomainFolderDialog(JMAFrame parent)
      {
        // Uses ConfigDomainFolderPluginModel as the model class.
        this(parent, ConfigDomainFolderPluginModel.class);
	}
    
    /**
     * Lets a subclass supply another model class; the "domain" key and the model class go to the
     * superclass unchanged.
     */
    protected ConfigDomainFolderDialog(JMAFrame parent, Class modelClass)
      {
        super(parent, "domain", modelClass);
        	
        enableSecurity = new JCheckBox();

        authenticationDomains = new JComboBox();

        auditConfigChanges = new JCheckBox();
        auditMgmtOps = new JCheckBox();
        propogateAuditToDS = new JCheckBox();

        configFile = new JTextField();
        // A browse button whose listener, added in createLoggingAuditingPanel, writes the chosen
        // file name into configFile.
        configFileChooser = new JBrowseButton();

        enableCentralizedLogging = new JCheckBox();
        
        centralizedLogDir = new JTextField();

        logFileThreshold = new JTextField();
        logFileRolloverThreshold = new JTextField();
      }

  /**
   * The superclass is initialised first, then each adapter ties one control to an aspect name; the
   * names must match the model's property names exactly as spelled here.
   */
  public void initForm() throws Exception {
      super.initForm();
      
      new JCheckBoxAdapter(ModelAspectId.forName("securityEnabled"),       enableSecurity,
          EditRule.ALWAYS, null,  getMediator());
      // The combo's entries come from this converter, which queries the config server with the
      // given query name and type name.
      authDomainConverter = new MyQueryConverter(getPlugin().getPluginContext().getConfigContext().getConfigServer(), "MF_AUTHENTICATION_DOMAIN", "_MFDomainDescriptor");
      new JComboBoxAdapter( ModelAspectId.forName("authenticationDomain"), authenticationDomains,
              EditRule.ALWAYS, authDomainConverter, getMediator() );


      new JCheckBoxAdapter(ModelAspectId.forName("auditConfigureEvents"),  auditConfigChanges,
          EditRule.ALWAYS, null, getMediator());
      new JCheckBoxAdapter(ModelAspectId.forName("auditManageEvents"),     auditMgmtOps,
          EditRule.ALWAYS, null,  getMediator());
      new JCheckBoxAdapter(ModelAspectId.forName("enableCentralizedAudit"), propogateAuditToDS,
          EditRule.ALWAYS, null, getMediator());

      new JTextFieldAdapter(ModelAspectId.forName("defautlManagementAuditConfig"),  configFile,
          EditRule.ALWAYS, null,  getMediator());
      
      new JCheckBoxAdapter(ModelAspectId.forName("enforeCentralizedLogging"), enableCentralizedLogging,
          EditRule.ALWAYS, null,  getMediator());

      new JTextFieldAdapter(ModelAspectId.forName("centralizedLogFile"), centralizedLogDir,
          EditRule.ALWAYS, null,  getMediator());
      
      // Both threshold fields pass through a LongToStringConverter, so the model holds Long values
      // while the fields hold text.
      new JTextFieldAdapter(ModelAspectId.forName("logFileSizeThreshold"), logFileThreshold,
          EditRule.ALWAYS, new LongToStringConverter(),  getMediator());
      new JTextFieldAdapter(ModelAspectId.forName("logFileRolloverSizeThreshold"), logFileRolloverThreshold,
          EditRule.ALWAYS, new LongToStringConverter(),  getMediator());
  }
  
  /**
   * The model is refreshed first so isSecEnabled reads current settings. Non-admin users get both
   * security controls disabled; an admin with security off gets only the domain combo disabled; an
   * admin with security on keeps both enabled.
   */
  protected void maInitialize()
  {
      refreshModel();
      
      // disable components for unauthorized users
      if (!isAdmin())
      {
    	  enableSecurity.setEnabled(false);
    	  authenticationDomains.setEnabled(false);
      }
      else if (!isSecEnabled())
      // If the user is admin, but sec not enabled, the setting of the auth domain should be disabled
      // until the feature is enabled.
      {
       	  authenticationDomains.setEnabled(false);
      }
      // Sets the audit-dependent controls from the current selection of the two audit checkboxes
      // before the superclass finishes initialisation.
      checkForAnyAudit();
      super.maInitialize();
  }
  
  /**
   * Adds the security tab first and the logging and auditing tab second, each panel wrapped by
   * JPartitionPanel.
   */
  protected void contributeToUI()
  {
      String securityPartition = ResourceManager.getString(getClass(), "dialog.domain.tab.security.label");
      String loggingPartition = ResourceManager.getString(getClass(), "dialog.domain.tab.logging_and_auditing.label");
      addTabPanel(securityPartition, JPartitionPanel.wrap(createSecurityAuditingPanel()));
      addTabPanel(loggingPartition, JPartitionPanel.wrap(createLoggingAuditingPanel()));
  }
  
  /**
   * OK wraps the default OK action; Cancel wraps the default cancel action in the superclass's
   * CloseAction under the "dialog.cancel" key.
   */
  public Action[] getButtonActions() {
      return new Action[] {
              new OKAction(getDefaultOKAction()),
              new AbstractDomainFolderDialog.CloseAction("dialog.cancel", getDefaultCancelAction())
      };
  }
    
  /**
   *  Returns the panel containing security and auditing settings.
   */
  protected JPanel createSecurityAuditingPanel() {

    JPanel panel = new JPanel(new BorderLayout(0, 0));
    
    JPartitionPanel permPanel = new JPartitionPanel(false, "p,r", ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.mgmt_perms.title"));
    permPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.mgmt_perms.enable.label"), enableSecurity);
    // Selecting the box enables the combo and selects getDefaultDomain, the first non-none entry;
    // clearing it selects the none entry before disabling the combo, so no domain stays chosen
    // while security is off.
    enableSecurity.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent actionEvent) {
            if ( enableSecurity.isSelected() )
            {
        	    authenticationDomains.setEnabled(true);
        	    authenticationDomains.setSelectedItem(authDomainConverter.getDefaultDomain());
            }
            else 
            {
          	  	authenticationDomains.setSelectedItem(authDomainConverter.getNone());
          	  	authenticationDomains.setEnabled(false);
            }
               }
        });
    // The warning text is split across two labels placed in one row.
    permPanel.addRow(new JComponent[]{new JLabel("Warning: Enforcement requires enablement of"), new JLabel("security and JMSXUserID features at all management brokers.")});
    permPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.mgmt_perms.authentication_domain.label"), authenticationDomains);
        
    panel.add(permPanel, BorderLayout.NORTH);

    return panel;
  }

	  /**
	   *  Returns the panel containing logging and auditing settings.
	   */
	  protected JPanel createLoggingAuditingPanel() {

		    JPanel panel = new JPanel(new BorderLayout(0, 0));
	        // Logging rows: a checkbox, the log directory field and the two size fields, the last
	        // two with a "bytes" unit label.
	        JPartitionPanel loggingPanel = new JPartitionPanel(false, "p,r,p", ResourceManager.getString(getClass(),"dialog.domain.logging_and_auditing.logging.title"));
	        loggingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.logging_and_auditing.logging.enable_centralized_logging.label"), enableCentralizedLogging);
	        loggingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.logging_and_auditing.logging.centralized_log_dir.label"), centralizedLogDir);
	        loggingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.logging_and_auditing.logging.log_file_threshold.label"), logFileThreshold, "bytes");
	        loggingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.logging_and_auditing.logging.log_file_rollover_threshold.label"), logFileRolloverThreshold, "bytes");
		    
	        panel.add(loggingPanel, BorderLayout.NORTH);
	        
		    JPartitionPanel auditingPanel = new JPartitionPanel(false, "p,r,p",ResourceManager.getString(getClass(),  "dialog.domain.security_and_auditing.auditing.title"));
	        auditingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.auditing.enable_audit_config_changes.label"), new JComponent[]{auditConfigChanges});
	        auditingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.auditing.enable_audit_mgmt_ops.label"), new JComponent[]{auditMgmtOps});
	        auditingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.auditing.enable_propagate_audit.label"), new JComponent[]{propogateAuditToDS});
	        // The config file row puts the text field and its browse button side by side.
	        auditingPanel.addRow(ResourceManager.getString(getClass(),"dialog.domain.security_and_auditing.auditing.default_log4j.label"), new JComponent[]{configFile, configFileChooser});

	        // One listener serves both audit checkboxes, so toggling either one recomputes the
	        // dependent controls.
	        ActionListener l = new ActionListener() {public void actionPerformed(ActionEvent event) { checkForAnyAudit(); }};
	        auditConfigChanges.addActionListener(l);
	        auditMgmtOps.addActionListener(l);
	        configFileChooser.addActionListener(new ActionListener() {
	            public void actionPerformed(ActionEvent actionEvent) {
	              // Opens a file chooser limited to the allowed log4j config extensions; a null
	              // result, such as a cancelled chooser, leaves the field text unchanged.
	              String fileName = Utils.chooseFile(ConfigDomainFolderDialog.this, getPlugin(), ManagementSecurityUtils.getAllowedLog4jConfigExtensions());
      			  if(fileName != null)
      			  {
      			  	configFile.setText(fileName);
      			  }
	            }
	          });
	        
	        
	        // Logging panel sits at NORTH and auditing at SOUTH of the same BorderLayout panel.
	        panel.add(auditingPanel,BorderLayout.SOUTH);
		    
	        return panel;		
	  }
	  
	  /**
	   * With neither audit checkbox selected, a selected propagate box is cleared first so it does
	   * not stay checked while disabled; e.g. both audit boxes off and propagate on gives
	   * propagate off and propagate, file field and chooser all disabled.
	   */
	  private void checkForAnyAudit() {
	      boolean anyAudit = auditConfigChanges.isSelected() || auditMgmtOps.isSelected();
	      if ( propogateAuditToDS.isSelected() && !anyAudit)
	      {
	          propogateAuditToDS.setSelected(false);
	      }
	      propogateAuditToDS.setEnabled(anyAudit);
	      configFile.setEnabled(anyAudit);
	      configFileChooser.setEnabled(anyAudit);
	  }
  
  /**
   * Only a connection user name exactly equal to "Administrator", case-sensitive, counts as admin.
   */
  private boolean isAdmin()
  {
      if (((ConfigDomainFolderPlugin) getPlugin()).getPluginContext().getConnectionInfo().getUserName()
              .equals("Administrator"))
          return true;
      return false;
  }
  
  /**
   * Reads securityEnabled from the plugin's model; the casts require getPlugin to return a
   * ConfigDomainFolderPlugin whose model is a ConfigDomainFolderPluginModel.
   */
  private boolean isSecEnabled()
  {
      ConfigDomainFolderPluginModel model = (ConfigDomainFolderPluginModel) ((ConfigDomainFolderPlugin) getPlugin()).getModel();
      return model.getSecurityEnabled();
  }
  
  /**
   * Reloads security and audit settings into the shared plugin model before the dialog reads them.
   */
  private void refreshModel()
  {
      ConfigDomainFolderPluginModel model = (ConfigDomainFolderPluginModel) ((ConfigDomainFolderPlugin) getPlugin()).getModel();
      model.initSecurityAndAuditSettings();
  }

  /**
   * With no unapplied changes the default YES lets the dialog close; otherwise only an explicit
   * Yes does, and No or closing the confirmation window keeps it open.
   */
  protected boolean canClose()
  {
      int decision = JOptionPane.YES_OPTION;
      if (getMediator().hasUnappliedChanges())
      {
          decision = JOptionPane.showConfirmDialog(this, "There are unapplied changes.\nAre you sure you want to cancel?", "Confirm Cancel",
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      }
      return decision == JOptionPane.YES_OPTION;
  }
  
  /**
   * Converts between the authentication domain name stored in the model as a String and the label
   * shown in the combo.
   */
  public class MyQueryConverter extends QueryConverter
  {
      public MyQueryConverter(IConfigServer configServer, String queryName, String typeName)
      {
          super(configServer, queryName, typeName);
      }

      public MyQueryConverter(IConfigServer configServer, String queryName)
      {
          super(configServer, queryName);
      }
      
      public Object viewValueToModel(Object value) throws ViewValueConversionException
      {
          // The superclass resolves the selected label to a config element; null is passed
          // through, otherwise only the element's name is stored.
          IConfigElement e = (IConfigElement) super.viewValueToModel(value);
          if (e == null) return e;
          return e.getName();
      }
      
      public Object modelValueToView(Object value) throws ViewValueConversionException
      {
          // A null model value is shown as the none entry.
          if (value == null)
              return NONE;
          
          if (value instanceof String)
          {
              // The stored name has its default suffix stripped and is turned into a display label
              // by ReferenceToStringConverter.
              String label = ReferenceToStringConverter.convertToView(stripDefaulSuffix((String)value));
              return label;
          }
          
          // Any model value that is neither null nor a String is rejected with this exception.
          throw new ViewValueConversionException("Value not a com.bradetec.mx.config.IConfigBean");
        
      }
      
      public String[] getViewStringValues()
      {
          String[] strings = super.getViewStringValues();
          // keep "none" at the top of the list when sorted
          if (strings.length > 1) {
              // Sorting starts at index 1 so the first entry keeps its place; e.g. [none, beta,
              // alpha] becomes [none, alpha, beta], and lists of zero or one entry are returned as
              // they are.
              Arrays.sort(strings, 1, strings.length);
          }
          
          return strings;
          }

      /**
       * Matches viewValueToModel, which stores element names as Strings.
       */
      public Class getModelClass()
      {
          return String.class;
      }
      
      public String getNone()
      {
          return NONE;
      }
      
      /**
       * Walks the sorted labels and returns the first one not equal to NONE; e.g. [none, alpha,
       * beta] gives alpha, and a list holding only none, or empty, gives NONE.
       */
      public String getDefaultDomain()
      {
          String[] authDomains = getViewStringValues();
          for(int i =0; i < authDomains.length; i++)
          {
              if (!authDomains[i].equals(NONE))
                  return authDomains[i];
          }
          return NONE;
      }
            
  }
  
  /**
   * A BasicGuiAction under the "dialog.ok" key that wraps the supplied action.
   */
  public class OKAction extends BasicGuiAction {

      public OKAction(Action a) {
          super("dialog.ok", a);
      }
  }
	  
}
