/*
 * Describes the model class through JavaBean introspection, and wraps each object it is given in a
 * PropSheetModelObjectAdapter, as JPropSheetDialog.editModel does for the model being edited.
 */
package com.bradetec.ma.gui.propsheets;

import java.beans.IntrospectionException;

import modelobjects.framework.model.JavaBeanModelDescriptor;
import modelobjects.framework.model.ModelObjectAdapter;

public class PropSheetModelDescriptor extends JavaBeanModelDescriptor
{
    public PropSheetModelDescriptor(Class modelClass) 
        throws IntrospectionException 
    {
        super( modelClass );
    }
    
    public ModelObjectAdapter makeModelObjectAdapter(Object modelObject)
    {
        return new PropSheetModelObjectAdapter(modelObject,this);
    }

}
