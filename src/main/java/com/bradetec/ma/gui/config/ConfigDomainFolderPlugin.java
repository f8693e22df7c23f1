/*
 * Acts as the root tree node for a domain's configured objects, with a fixed name, path "/" and
 * TYPE, SYSTEM and DISPLAY_TYPE attributes set in the constructor. getModel creates the
 * ConfigDomainFolderPluginModel lazily and dispose drops it; getPropSheetDialog builds a new
 * ConfigDomainFolderDialog with a DomainFolderValidator each time. The validator reads the model
 * field directly and uses the stored dialog as parent of its confirmations. On an edit that
 * changes the authentication domain it asks the user, removes or sets default management
 * permissions through the directory service, and then applies the model's changes.
 */
package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.action.ImportPluginAction;
import com.bradetec.ma.gui.domain.DomainConnectionModel;
import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.Helper;
import com.bradetec.ma.gui.util.JBasicMenuItem;
import com.bradetec.ma.plugin.IConfigPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelValidationException;

/**
 * The ConfigDomainFolderPlugin folder serves as the parent node for all the config objects for the domain
 *
 */

public class ConfigDomainFolderPlugin extends ConfigFolderPlugin  {


  public ConfigDomainFolderPlugin(IPluginContext context)
  {
    super(context, null, null);

    // Set attributes
    // Note: this code initializes the attributes of this object.  If these
    // attributes change later then this code needs to change.
    getAttributes().put(ATTRIBUTES);
  }

  public static final String PLUGIN_NAME = "Configured Objects";
  public static final String PLUGIN_TYPE = "ConfigDomain";
  public static final String DISPLAY_TYPE = "ConfigDomain";
  /**
   * Name/value pairs loaded into the plugin's attributes by the constructor.
   */
  private static final Object [][] ATTRIBUTES = {
	  {"TYPE", PLUGIN_TYPE},
	  {"SYSTEM", "true"},
	  {"DISPLAY_TYPE", DISPLAY_TYPE}
  };
	  
  /**
   * Created on first getModel call and cleared by dispose; the validator reads it directly,
   * relying on the dialog having called getModel already.
   */
  private ConfigDomainFolderModel m_model = null;
  /**
   * The dialog most recently built by getPropSheetDialog, used as the parent window for the
   * validator's confirmation dialogs.
   */
  private ConfigDomainFolderDialog configDomainFolderDialog;
  
  /**
   * @see com.bradetec.ma.plugin.IPlugin#getPluginName()
   */
  public String getPluginName()
  {
    return ConfigDomainFolderPlugin.PLUGIN_NAME;
  }

  public String getPluginPath()
  {
    return "/";
  }


  /**
   * @see com.bradetec.ma.plugin.IPlugin#dispose()
   */
  public void dispose()
  {
    // Only the model is dropped; the next getModel call builds a fresh one.
    m_model = null;
  }

  public JPropSheetDialog getPropSheetDialog()
  {
      // A new dialog is created on every call and replaces the stored one, so confirmations appear
      // over the latest dialog.
      configDomainFolderDialog = new ConfigDomainFolderDialog(getPluginContext().getMgmtConsole());
      DomainFolderValidator validator = new DomainFolderValidator();
      configDomainFolderDialog.setValidator(validator);
      
      return configDomainFolderDialog;
  }

  protected JComponent [] getSystemMenuItems()
  {
    // Places an Import menu item ahead of the menu items supplied by the superclass.
    return Helper.combineMenu(new JComponent [] {
            new JBasicMenuItem(new ImportPluginAction(this))
            }, super.getSystemMenuItems(), false);
  }

  public Object getModel()
  {
    if(ConfigDomainFolderPlugin.this.m_model == null)
    {
      ConfigDomainFolderPlugin.this.m_model = new ConfigDomainFolderPluginModel(this, ConfigDomainFolderPlugin.this.getPluginContext());
    }
    return ConfigDomainFolderPlugin.this.m_model;
  }

  /**
   * Connection, domain and URL are always listed; the user name is added only when it is non-null
   * and not blank, so a name of "  " is left out.
   */
  public List getToolTipList()
  {
    ArrayList list = new ArrayList();
    
    DomainConnectionModel model = getPluginContext().getConnectionInfo();
    list.add(formatToolTipText("Connection", model.getConnectionName()));
    list.add(formatToolTipText("Domain", model.getDomainName()));
    list.add(formatToolTipText("URL", model.getUrl()));
    
    String userName = model.getUserName();
    if ( userName != null && userName.trim().length() > 0)
    {
      list.add(formatToolTipText("User Name", userName));
    }
      
    return list;
  }

  /**
   * Dropped plugins are ignored.
   */
  public void drop(IConfigPlugin plugin, int iDropAction)
  {
	  // does nothing
  }
	  
  // This is an inner class because it is so tied in with ConfigDomainFolderPlugin.
  public class DomainFolderValidator implements ModelObjectValidator 
  {
      public final static String REMOVE_PERMS_QSTN = "Are you sure you want to disable the use of Management Permissions?\nAll defined permissions will be reset.";
      public final static String CREATE_PERMS_QSTN = "Allow all access for the Administrators group?\n(If you choose no, only the Administrator will have Management Permissions initially)";
      public final static String CHANGE_DOMAIN_QSTN = "Permissions checking will be temporarily disabled to establish the\nnew authentication domain and existing permissions will be removed. \nDo you want to continue?";
	  public void validateModelCreation(ModelObjectAdapter arg0) throws ModelValidationException
	  {}

	  public void validateModelDeletion(ModelObjectAdapter arg0) throws ModelValidationException
	  {}

	  /**
	   * With an unchanged authentication domain, only applyChanges runs. With it changed and
	   * security on: if security was already on, the user confirms the domain change (No unsets
	   * the domain and skips the next question, Yes removes all permissions), then is asked
	   * whether to set default permissions. With security turned off, Yes removes all permissions
	   * and No unsets the domain. applyChanges follows in every path that does not throw.
	   */
	  public void validateModelEdit(ModelObjectAdapter adapter) throws ModelValidationException
	  {
          ConfigDomainFolderPluginModel cm = (ConfigDomainFolderPluginModel)m_model;    
          // Detect security related changes.
          int whatToDo = JOptionPane.YES_OPTION;
          if ( cm.getAuthenticationDomainChanged() )
          {
              // Permission calls go through this service cast to IManagementSecurityConfigurator.
              IDirectoryFileSystemService managementDirectoryService = ConfigDomainFolderPlugin.this.getPluginContext().getConnectionInfo().getDirectoryService();
              if ( cm.getSecurityEnabled() ) 
              {
                  if (cm.wasSecurityEnabled())
                  {
                      whatToDo = JOptionPane.showConfirmDialog(ConfigDomainFolderPlugin.this.configDomainFolderDialog,CHANGE_DOMAIN_QSTN, "Change Authentication Domain", JOptionPane.YES_NO_OPTION,
                              JOptionPane.INFORMATION_MESSAGE);  
                    
                      if (whatToDo != JOptionPane.YES_OPTION)
                      {
                          cm.unsetAuthenticationDomain();
                      }
                      else
                      {
                          try {    
                              ((IManagementSecurityConfigurator)managementDirectoryService).removeAllManagementPermissions();
                          } 
                          catch (Exception ex) 
                          {
                              String errorMessage = "Creation of default Management Permissions failed.";
                              // The failure is shown in the console and rethrown as a
                              // ModelValidationException, which also stops applyChanges from
                              // running.
                              MgmtConsole.getMgmtConsole().notifyMessage(4, errorMessage, ex, false);
                              throw new ModelValidationException(ex);
                          }
                      }
                  }
                  
                  // Still YES when security was just turned on, since the domain-change question
                  // is only asked if security was on before.
                  if (whatToDo == JOptionPane.YES_OPTION) {     
                      whatToDo = JOptionPane.showConfirmDialog(ConfigDomainFolderPlugin.this.configDomainFolderDialog,CREATE_PERMS_QSTN, "Administrators' Permissions", JOptionPane.YES_NO_OPTION,
                          JOptionPane.INFORMATION_MESSAGE);  
                      if (whatToDo == JOptionPane.YES_OPTION) 
                      {
                          try {    
                              ((IManagementSecurityConfigurator)managementDirectoryService).setDefaultManagementPermissions();
                          } 
                          catch (Exception ex) 
                          {
                              String errorMessage = "Creation of default Management Permissions failed.";
                              MgmtConsole.getMgmtConsole().notifyMessage(4, errorMessage, ex, false);
                              throw new ModelValidationException(ex);
                          }
                      }
                  }
              } 
              else {
                  whatToDo = JOptionPane.showConfirmDialog(ConfigDomainFolderPlugin.this.configDomainFolderDialog, REMOVE_PERMS_QSTN, "Disable Management Permissions",
                      JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                  
                  if (whatToDo == JOptionPane.YES_OPTION) {
                      try {    
                          ((IManagementSecurityConfigurator)managementDirectoryService).removeAllManagementPermissions();
                      } 
                      catch (Exception ex) 
                      {
                          String errorMessage = "Removal of Management Permissions failed.";
                          MgmtConsole.getMgmtConsole().notifyMessage(4, errorMessage, ex, false);
                          throw new ModelValidationException(ex);
                      }
                  }
                  else
                  {
                      cm.unsetAuthenticationDomain();
                  }
              }
          }    
          // apply the security and auditing settings
          
          try 
          { 
              // Runs even after the user declined a question, in which case the model has had its
              // authentication domain unset first.
              cm.applyChanges();
          }
          catch (Exception ex) 
          {
              String errorMessage = "Saving changes failed.";
              MgmtConsole.getMgmtConsole().notifyMessage(4, errorMessage, ex, false);
              throw new ModelValidationException(ex);
          }    
	  }

  }  
}
