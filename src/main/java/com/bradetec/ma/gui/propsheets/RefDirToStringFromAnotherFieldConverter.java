/*
 * Turns a field's text into the name of a configuration element, accepting it only if the
 * configuration server can load an element by that name. The lookup goes through the plugin
 * context, so setPluginContext must be called before conversion. Conversion runs one way only:
 * model values never become view text, and there is no fixed list of options.
 */
package com.bradetec.ma.gui.propsheets;

import com.bradetec.ma.gui.config.propsheets.JConfigDialog;
import com.bradetec.ma.plugin.IPluginContext;
import com.bradetec.mx.config.IConfigBean;
import com.bradetec.mx.config.IConfigPath;

import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.ViewValueConverter;

public class RefDirToStringFromAnotherFieldConverter implements ViewValueConverter {

    private IConfigPath m_path;
    private JConfigDialog m_sheet;
    private IPluginContext m_context;
    
    public RefDirToStringFromAnotherFieldConverter() {
        super();
    }

    public RefDirToStringFromAnotherFieldConverter(JConfigDialog sheet, IConfigPath path) {
        this.m_path = path;
        this.m_sheet = sheet;
    }

    
    public void setPluginContext(IPluginContext context) {
        m_context = context;
    }
    
    
    public Object viewValueToModel(Object viewValue) throws ViewValueConversionException {
        
        Object model = null;
        
        // Null or empty text means no reference, so null is returned without a lookup.
        if (viewValue == null || ( viewValue != null && viewValue.equals("")) ) return null;
        if (viewValue instanceof String) {
            String type = (String)viewValue;
            
            // lets make sure that this actually exists
            boolean aok = false;
            try {
                // The loaded element is discarded; the call only checks that it exists, and any
                // exception from it counts as a missing element.
                m_context.getConfigContext().getConfigServer().loadConfigElement(type);
                aok = true;
            } catch (Exception ex) {
                aok = false;
            }
            
            if (aok) {
                model = type;
            } else {
                throw new ViewValueConversionException("Element " + type + " does not exist");
            }
        } else {
            throw new ViewValueConversionException("expected a string");
        }
        
        // return
        return model;
    }

    public Object modelValueToView(Object modelValue) throws ViewValueConversionException {
        return null;
    }

    /**
     * With no options, the dialog builds its failure message key from getModelClass, here
     * failure.message.com.bradetec.mx.config.iconfigbean.
     */
    public String[] getViewStringValues() {
        return null;
    }

    public boolean isViewValueToModelSupported() {
        return true;
    }

    public Class getModelClass() {
        return IConfigBean.class;
    }

    public Class getViewClass() {
        return String.class;
    }
}
