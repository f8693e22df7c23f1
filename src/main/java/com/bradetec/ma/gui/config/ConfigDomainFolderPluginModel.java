package com.bradetec.ma.gui.config;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.perms.ManagementSecurityUtils;
import com.bradetec.ma.plugin.AbstractGUIPlugin;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mf.common.IDirectoryFileSystemService;
import com.bradetec.mf.common.config.Reference;
import com.bradetec.mf.common.dirconfig.IAttributeSet;
import com.bradetec.mf.common.dirconfig.IDirElement;
import com.bradetec.mf.common.security.IManagementSecurityConfigurator;

import java.util.HashMap;

/**
 * Model of the domain property sheet: the plug-ins loaded for the domain, and the security,
 * logging and auditing settings kept on the domain element. The settings are read by
 * initSecurityAndAuditSettings, edited here and written by applyChanges.
 */
public class ConfigDomainFolderPluginModel extends ConfigDomainFolderModel
{
    // attributes of the domain element; AUTHENTICATION_DOMAIN references the authentication domain
    private static final String AUDIT_CONFIGURE_EVENTS = "AUDIT_CONFIGURE_EVENTS";
    private static final String AUDIT_MANAGE_EVENTS = "AUDIT_MANAGE_EVENTS";
    private static final String ENABLE_CENTRALIZED_AUDIT = "ENABLE_CENTRALIZED_AUDIT";
    private static final String DEFAULT_MANAGEMENT_AUDIT_CONFIG = "DEFAULT_MANAGEMENT_AUDIT_CONFIG";
    private static final String ENFORCE_CENTRALIZED_LOGGING = "ENFORCE_CENTRALIZED_LOGGING";
    private static final String CENTRALIZED_LOG_FILE = "CENTRALIZED_LOG_FILE";
    private static final String LOG_FILE_SIZE_THRESHOLD = "LOG_FILE_SIZE_THRESHOLD";
    private static final String LOG_FILE_ROLLOVER_SIZE_THRESHOLD = "LOG_FILE_ROLLOVER_SIZE_THRESHOLD";

    /**
     * Baseline, as last read or written. getAuthenticationDomainChanged compares the edits with
     * it, and unsetAuthenticationDomain restores it.
     */
    private boolean m_wasSecurityEnabled;
    private String  m_originalAuthenticationDomain;

    /**
     * Edited values; nothing reaches the domain element until applyChanges.
     */
    private boolean m_securityEnabled;
    private String  m_authenticationDomain;
    private boolean m_auditConfigureEvents;
    private boolean m_auditManageEvents;
    private boolean m_enableCentralizedAudit;
    private String  m_defaultManagementAuditConfig;
    private boolean m_enforceCentralizedLogging;
    private String  m_centralizedLogFile;
    private Long    m_logFileSizeThreshold;
    private Long    m_logFileRolloverSizeThreshold;

    /**
     * @param plugin the domain folder plugin the model belongs to
     */
    public ConfigDomainFolderPluginModel(AbstractGUIPlugin plugin, IPluginContext context)
    {
        super(context);
    }

    /**
     * @return the loaded root factories, by type
     */
    protected HashMap getFactoryMap()
    {
        // Maps each type to a List of factory infos, in the shape the Plug-ins tab of
        // AbstractDomainFolderDialog reads.
        return m_context.getLibrary().getConfigRootFactoryMap();
    }

    private IManagementSecurityConfigurator getSecurityConfigurator()
    {
        return (IManagementSecurityConfigurator) getConnectionInfo().getDirectoryService();
    }

    /**
     * Reads the settings from the domain element; what was read is also what the edits are
     * compared with. A failure is reported and leaves the settings off.
     */
    public void initSecurityAndAuditSettings()
    {
        // Cleared first so that a failed read leaves security off instead of keeping an earlier
        // value.
        m_originalAuthenticationDomain = null;
        try
        {
            IAttributeSet attrs = getSecurityConfigurator().getDomainElement(false).getAttributes();

            Object ref = attrs.getAttribute(ManagementSecurityUtils.AUTHENTICATION_DOMAIN);
            // A blank element name counts as no authentication domain.
            if (ref instanceof Reference && ((Reference) ref).getElementName().trim().length() > 0)
            {
                IDirectoryFileSystemService dfs = getConnectionInfo().getDirectoryService();
                // Held as the logical name, the form the setters and applyChanges work with.
                m_originalAuthenticationDomain = dfs.storageToLogical(((Reference) ref).getElementName());
            }
            // A missing attribute reads as false, as does any value other than Boolean.TRUE.
            m_auditConfigureEvents = Boolean.TRUE.equals(attrs.getAttribute(AUDIT_CONFIGURE_EVENTS));
            m_auditManageEvents = Boolean.TRUE.equals(attrs.getAttribute(AUDIT_MANAGE_EVENTS));
            m_enableCentralizedAudit = Boolean.TRUE.equals(attrs.getAttribute(ENABLE_CENTRALIZED_AUDIT));
            // A value of another type makes the cast throw. That is reported like any read
            // failure, and the fields after it keep their previous values.
            m_defaultManagementAuditConfig = (String) attrs.getAttribute(DEFAULT_MANAGEMENT_AUDIT_CONFIG);
            m_enforceCentralizedLogging = Boolean.TRUE.equals(attrs.getAttribute(ENFORCE_CENTRALIZED_LOGGING));
            m_centralizedLogFile = (String) attrs.getAttribute(CENTRALIZED_LOG_FILE);
            m_logFileSizeThreshold = (Long) attrs.getAttribute(LOG_FILE_SIZE_THRESHOLD);
            m_logFileRolloverSizeThreshold = (Long) attrs.getAttribute(LOG_FILE_ROLLOVER_SIZE_THRESHOLD);
        }
        catch (Exception e)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "Failed to read the domain settings.", e, false);
        }
        // Runs even after a failure, so the edits start equal to what was read, and security is on
        // exactly when a domain was found.
        m_authenticationDomain = m_originalAuthenticationDomain;
        m_wasSecurityEnabled = m_securityEnabled = (m_originalAuthenticationDomain != null);
    }

    /**
     * Writes the settings to the domain element. Security is on exactly when an authentication
     * domain is referenced.
     */
    public void applyChanges() throws Exception
    {
        // With security off, a null reference is written, whatever domain m_authenticationDomain
        // still holds.
        String domain = getEffectiveAuthenticationDomain();
        IManagementSecurityConfigurator configurator = getSecurityConfigurator();
        IDirElement element = configurator.getDomainElement(true);
        IAttributeSet attrs = element.getAttributes();

        // The logical name is converted back to its storage form for the reference, the reverse of
        // the conversion in initSecurityAndAuditSettings.
        attrs.setAttribute(ManagementSecurityUtils.AUTHENTICATION_DOMAIN,
            domain == null ? null : new Reference(m_context.getConfigContext().getConfigServer().logicalToStorage(domain)));
        attrs.setAttribute(AUDIT_CONFIGURE_EVENTS, Boolean.valueOf(m_auditConfigureEvents));
        attrs.setAttribute(AUDIT_MANAGE_EVENTS, Boolean.valueOf(m_auditManageEvents));
        attrs.setAttribute(ENABLE_CENTRALIZED_AUDIT, Boolean.valueOf(m_enableCentralizedAudit));
        attrs.setAttribute(DEFAULT_MANAGEMENT_AUDIT_CONFIG, m_defaultManagementAuditConfig);
        attrs.setAttribute(ENFORCE_CENTRALIZED_LOGGING, Boolean.valueOf(m_enforceCentralizedLogging));
        attrs.setAttribute(CENTRALIZED_LOG_FILE, m_centralizedLogFile);
        attrs.setAttribute(LOG_FILE_SIZE_THRESHOLD, m_logFileSizeThreshold);
        attrs.setAttribute(LOG_FILE_ROLLOVER_SIZE_THRESHOLD, m_logFileRolloverSizeThreshold);
        // If this write throws, the baseline below stays unchanged, so the edits still count as
        // changes.
        configurator.setDomainElement(element);

        // The written values become the new baseline, so getAuthenticationDomainChanged reports
        // false until the next edit.
        m_originalAuthenticationDomain = domain;
        m_wasSecurityEnabled = (domain != null);
    }

    /**
     * The authentication domain in force: none while security is off.
     */
    private String getEffectiveAuthenticationDomain()
    {
        // Security on with no domain picked also yields null, which applyChanges writes as
        // security off.
        return m_securityEnabled ? m_authenticationDomain : null;
    }

    /**
     * @return true if the edits turn security on or off or pick another authentication domain
     */
    public boolean getAuthenticationDomainChanged()
    {
        String domain = getEffectiveAuthenticationDomain();
        // For example, with "auth1" read and security then turned off, null is compared with
        // "auth1", so this is a change. Turned on again with "auth1", there is no change.
        return domain == null ? m_originalAuthenticationDomain != null : !domain.equals(m_originalAuthenticationDomain);
    }

    /**
     * Drops the edits of security and authentication domain, keeping the ones read.
     */
    public void unsetAuthenticationDomain()
    {
        // Restores both together so the pair matches the baseline again.
        m_authenticationDomain = m_originalAuthenticationDomain;
        m_securityEnabled = m_wasSecurityEnabled;
    }

    /**
     * True when an authentication domain was referenced at the last read or apply.
     */
    public boolean wasSecurityEnabled()
    {
        return m_wasSecurityEnabled;
    }

    public boolean getSecurityEnabled()
    {
        return m_securityEnabled;
    }

    /**
     * Turning security off keeps the picked domain, so turning it back on before applying restores
     * that domain.
     */
    public void setSecurityEnabled(boolean securityEnabled)
    {
        m_securityEnabled = securityEnabled;
    }

    /**
     * @return the logical name of the authentication domain's descriptor, or null
     */
    public String getAuthenticationDomain()
    {
        return m_authenticationDomain;
    }

    /**
     * Takes a logical name; it only takes effect while security is enabled.
     */
    public void setAuthenticationDomain(String authenticationDomain)
    {
        m_authenticationDomain = authenticationDomain;
    }

    public boolean getAuditConfigureEvents()
    {
        return m_auditConfigureEvents;
    }

    public void setAuditConfigureEvents(boolean audit)
    {
        m_auditConfigureEvents = audit;
    }

    public boolean getAuditManageEvents()
    {
        return m_auditManageEvents;
    }

    public void setAuditManageEvents(boolean audit)
    {
        m_auditManageEvents = audit;
    }

    public boolean getEnableCentralizedAudit()
    {
        return m_enableCentralizedAudit;
    }

    public void setEnableCentralizedAudit(boolean enable)
    {
        m_enableCentralizedAudit = enable;
    }

    /**
     * @return the path of the default audit configuration file
     */
    public String getDefautlManagementAuditConfig()
    {
        return m_defaultManagementAuditConfig;
    }

    public void setDefautlManagementAuditConfig(String path)
    {
        m_defaultManagementAuditConfig = path;
    }

    public boolean getEnforeCentralizedLogging()
    {
        return m_enforceCentralizedLogging;
    }

    public void setEnforeCentralizedLogging(boolean enforce)
    {
        m_enforceCentralizedLogging = enforce;
    }

    public String getCentralizedLogFile()
    {
        return m_centralizedLogFile;
    }

    public void setCentralizedLogFile(String path)
    {
        m_centralizedLogFile = path;
    }

    /**
     * @return size in bytes at which the log file is archived, or null
     */
    public Long getLogFileSizeThreshold()
    {
        return m_logFileSizeThreshold;
    }

    public void setLogFileSizeThreshold(Long size)
    {
        m_logFileSizeThreshold = size;
    }

    public Long getLogFileRolloverSizeThreshold()
    {
        return m_logFileRolloverSizeThreshold;
    }

    public void setLogFileRolloverSizeThreshold(Long size)
    {
        m_logFileRolloverSizeThreshold = size;
    }
}
