/*
 * Converts between a field's text and a configuration element referenced by the sheet's current
 * model. From view to model, non-empty text is kept only if the configuration server loads an
 * element of that name. From model to view, the value passed in is ignored, and the attribute at
 * the configured path is read from the sheet's model instead. setConfigContext must be called
 * before the first, and the sheet-and-path constructor used before the second.
 */
package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

public class RefToStringFromAnotherFieldConverter implements ViewValueConverter {
    
    private IConfigPath m_path;
    private JConfigDialog m_sheet;
    private IPluginContext m_context;

    
    public RefToStringFromAnotherFieldConverter() {
        super();
    }
    
    public RefToStringFromAnotherFieldConverter(JConfigDialog sheet, IConfigPath path) {
        this.m_path = path;
        this.m_sheet = sheet;
    }
    
    public void setConfigContext(IPluginContext context) {
        m_context = context;
    }
 
    public Object viewValueToModel(Object viewValue) 
            throws ViewValueConversionException
    {
        if(viewValue == null || ((viewValue != null) && viewValue.equals("")))return null;
        
        // return the element name if the element exists
        if (viewValue instanceof String) {
            try {
                
                // The load only checks that the element exists; any exception becomes a conversion
                // failure naming the element.
                m_context.getConfigContext().getConfigServer().loadConfigElement((String)viewValue);
                return (String)viewValue;
            } catch (Exception ex) {
                throw new ViewValueConversionException("Element " + (String)viewValue + " does not exist");
            }
        }
        else throw new ViewValueConversionException("expected a string");
    }

    public Object modelValueToView(Object modelValue)
            throws ViewValueConversionException 
    {
        // The sheet's model must be a ConfigBeanModel holding an IConfigBean. A referenced bean
        // shows its name, another attribute its toString, and a missing one null.
        Object attr = ((IConfigBean)((ConfigBeanModel)m_sheet.getModel()).getData()).getAttribute(m_path);
        if (attr != null) {
            if (attr instanceof IConfigBean) {
                String name = ((IConfigBean)attr).getName();
                String[] allChain = new String[1];
                
                allChain[0] = name;
                if(allChain != null && allChain.length > 0) return allChain[0];
            }
            else return attr.toString();
        }
        return null;
    }

    public String[] getViewStringValues() {
        return null;
    }

    public boolean isViewValueToModelSupported() {
        return true;
    }

    public Class getModelClass() {
        return String.class;
    }

    public Class getViewClass() {
        return String.class;
    }
}
