/*
 * Base property-sheet dialog that edits one remote MBean wrapped in a RuntimeBean, with form
 * aspects built when editing starts. editInstance reads the bean's server and name and fails early
 * if the name is missing. It then fills the bean's attribute cache and registers one aspect
 * adapter per MBean attribute on the RuntimeModelDescriptor. Only after that does it hand over to
 * the superclass and rewrite the title for the new or edit case. The create*Adapter helpers bind
 * Swing components to those aspects by name through the edit form's mediator.
 */
package com.bradetec.ma.gui.runtime.propsheets;

import com.bradetec.ma.gui.propsheets.JPropSheetDialog;
import com.bradetec.ma.gui.util.GUIException;
import com.bradetec.ma.gui.util.JMAFrame;
import com.bradetec.ma.gui.util.ResourceManager;
import com.bradetec.ma.plugin.IPlugin;
import com.bradetec.ma.plugin.IRuntimePlugin;
import com.bradetec.mf.jmx.client.IRemoteMBeanServer;

import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import modelobjects.framework.EditRule;
import modelobjects.framework.ViewValueConverter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.swing.JCheckBoxAdapter;
import modelobjects.framework.swing.JComboBoxAdapter;
import modelobjects.framework.swing.JLabelAdapter;
import modelobjects.framework.swing.JTextAreaAdapter;
import modelobjects.framework.swing.JTextFieldAdapter;

/**
 * Dialog for editing runtime information
 *
 */
public abstract class JRuntimeDialog extends JPropSheetDialog
{
        
    /**
     * Construct a <code>JRuntimeDialog</code> with a title that is parented by the specified frame
     * @param parent dialog's parent <code>JMAFrame</code>
     * @param title title for this Dialog
     */    
    public JRuntimeDialog(JMAFrame parent, String title)
    {
        // RuntimeBean.class is the model type handed to the superclass, matching the class the
        // RuntimeModelDescriptor is built for.
        super(parent, title, RuntimeBean.class);
    }    

    /**
     * Construct a <code>JRuntimeDialog</code> with a title that is parented by the specified <code>JRuntimeDialog</code>
     * @param parent dialog's parent <code>JRuntimeDialog</code>
     * @param title title for this Dialog
     */    
    public JRuntimeDialog(JRuntimeDialog parent, String title)
    {
        super(parent, title, RuntimeBean.class);
    }    

    
    //-------------------------------------------------------------------
    // override superclass methods
    //-------------------------------------------------------------------    

    protected ModelDescriptor makeModelDescriptor()
    {
        // The new descriptor starts with only the read-only name aspect; editInstance casts
        // getDescriptor() back to this type to add the attribute aspects.
        return new RuntimeModelDescriptor();
    }

    /**
     * The object must be a RuntimeBean and the plugin an IRuntimePlugin, otherwise the casts below
     * throw ClassCastException.
     */
    public void editInstance(IPlugin plugin, Object object, boolean bNewObject) throws Exception
    {
        RuntimeBean bean = (RuntimeBean)object;
        IRemoteMBeanServer server = bean.getServer();
        RuntimeModelDescriptor descr = (RuntimeModelDescriptor)getDescriptor();
        ObjectName name = bean.getName();
        // The plugin name is used only to build the error message when the bean has no ObjectName.
        String pluginName = ((IRuntimePlugin)plugin).getPluginName();
        // A null name means the bean cannot reach any MBean, so editing stops here with a
        // GUIException before any remote call is made.
        if (name == null)
        {
            throw new GUIException("Management information is not available.\nMake sure '" + pluginName + "' has a host.");
        }
        
        // cache all attribute data for the bean
        bean.cacheAllAttributes();
        
        // add attributes as model aspects
        MBeanInfo info = server.getMBeanInfo(name);
        // Each entry in the MBean info becomes an aspect adapter, and this happens before the
        // superclass edit starts; attributes whose type class cannot be found get no aspect.
        descr.addModelAspectAdapters(info.getAttributes());
        
        super.editInstance(plugin, object, bNewObject);
        
        // set dialog title
        String title1 = "";
        String title2 = "";
        String title3 = "";
        // New objects get a prefix only, for example prefix "New" and title "Server" give "New
        // Server"; edited objects get prefix, title and suffix joined with single spaces.
        if (bNewObject)
        {
            title1 = ResourceManager.getString(getClass(), "JMADialog.newTitlePrefix");
            // getTitle() returns whatever title is set at this moment, and the result is built
            // from it.
            title3 = title1 + " " + getTitle();
        }
        else
        {
            title1 = ResourceManager.getString(getClass(), "JMADialog.editTitlePrefix");
            title2 = ResourceManager.getString(getClass(), "JMADialog.editTitleSuffix");
            title3 = title1 + " " + getTitle() + " " + title2;
        }
        setTitle(title3);
    }
    

    //-------------------------------------------------------------------
    // common methods
    //-------------------------------------------------------------------    

    /**
     * helper method for getting label for component
     */
    public String getResourceLabel(String key)
    {
        // The lookup is scoped by getClass(), which is the concrete subclass, with the key parts
        // runtime, key and label.
        return ResourceManager.getString(getClass(), new Object[] {"runtime", key, "label"});
    }
    
    /**
     * helper method for getting unit for component
     */
    public String getResourceUnit(String key)
    {
        // The lookup uses the key parts unit and key, scoped by the concrete subclass.
        return ResourceManager.getString(getClass(), new Object[] {"unit", key});
    }
    
    //-------------------------------------------------------------------
    // generate adapters
    //-------------------------------------------------------------------    

    public JLabelAdapter createJLabelAdapter(String aspect, JLabel label, ViewValueConverter converter)
    {
        // The aspect name has to match an MBean attribute name or
        // RuntimeModelDescriptor.ATTRIBUTE_NAME, because those are the aspects this package
        // registers.
        return new JLabelAdapter(ModelAspectId.forName(aspect), label, converter,
            getEditForm().getModelEditMediator());
    }
    public JTextFieldAdapter createJTextFieldAdapter(String aspect, JTextField textField, ViewValueConverter converter)
    {
        // EditRule.ALWAYS is set on every editable adapter; read-only attributes are still
        // protected because their aspect's setAspectValue throws.
        return new JTextFieldAdapter(ModelAspectId.forName(aspect), textField, EditRule.ALWAYS, converter,
            getEditForm().getModelEditMediator());
    }
    
    public JTextAreaAdapter createJTextAreaAdapter(String aspect, JTextArea textArea, ViewValueConverter converter)
    {
        return new JTextAreaAdapter(ModelAspectId.forName(aspect), textArea, EditRule.ALWAYS, converter,
            getEditForm().getModelEditMediator());
    }
    public JComboBoxAdapter createJComboBoxAdapter(String aspect, JComboBox comboBox, ViewValueConverter converter)
    {
        return new JComboBoxAdapter(ModelAspectId.forName(aspect), comboBox, EditRule.ALWAYS, converter,
            getEditForm().getModelEditMediator());
    }
    
    public JCheckBoxAdapter createJCheckBoxAdapter(String aspect, JCheckBox checkBox, ViewValueConverter converter)
    {
        return new JCheckBoxAdapter(ModelAspectId.forName(aspect), checkBox, EditRule.ALWAYS, converter,
            getEditForm().getModelEditMediator());
    }
}
