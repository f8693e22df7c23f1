package com.bradetec.ma.gui.runtime.propsheets;

import java.beans.PropertyVetoException;

import javax.management.MBeanAttributeInfo;

import modelobjects.framework.model.ModelAspectAdapter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.FindClass;

/**
 * Model descriptor for runtime MBean properties
 *
 */
public class RuntimeModelDescriptor extends ModelDescriptor
{
    /**
     * Uses the underscore-prefixed id "_NAME" for the name aspect.
     */
    public final static String ATTRIBUTE_NAME = "_NAME";        // aspect id for the MBean name
    
    public RuntimeModelDescriptor()
    {
        // The name aspect is always registered, even before any attribute adapters are added.
        super(RuntimeBean.class);

        // add a model aspect for the name
        addModelAspectAdapter(new RuntimeNameAspectAdapter());
    }
    
    //
    // common methods
    //
    
    public void addModelAspectAdapters(MBeanAttributeInfo[] attrInfo)
    {
        // add a model aspect for all of the attributes in the MBeanAttributeInfo
        for (int i = 0; i < attrInfo.length; i++)
        {
            // Attributes whose type cannot be found are logged and skipped, so they get no
            // aspect; FindClass also finds primitive type names such as "int".
            try
            {
                addModelAspectAdapter(new RuntimeModelAspectAdapter(attrInfo[i].getName(), 
                    FindClass.forName(attrInfo[i].getType()), !attrInfo[i].isWritable()));
            }
            catch(ClassNotFoundException ex)
            {
                System.err.println("Failed to find class (" + attrInfo[i].getType() + 
                    ") for runtime attribute <" + attrInfo[i].getName() + ">");
            }
        }
    }
        
    public class RuntimeNameAspectAdapter extends ModelAspectAdapter
    {
        public RuntimeNameAspectAdapter()
        {
            super(ModelAspectId.forName(ATTRIBUTE_NAME), String.class);
        }
        
        public boolean isReadonlyAspect()
        {
            return true;
        }
        
        //-------------------------------------------------------------------
        // implement ModelAspectAdapter method
        //-------------------------------------------------------------------    

        protected Object getAspectValue(Object object, ModelObjectAdapter modelObjectAdapter)
        {
            RuntimeBean bean = (RuntimeBean)object;
            // Throws NullPointerException when the bean has no ObjectName; editInstance rejects
            // such beans before binding.
            return bean.getName().toString();
        }


        /**
         * Writes are ignored without error because this aspect is always read-only.
         */
        protected void setAspectValue(Object object, Object attribute, ModelObjectAdapter modelObjectAdapter)
            throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
        {
        }
    
    
    }
}
