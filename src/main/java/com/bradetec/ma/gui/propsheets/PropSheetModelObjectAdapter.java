/*
 * Wraps a model object for the edit form, tied to a PropSheetModelDescriptor, adding nothing to
 * the base adapter.
 */
package com.bradetec.ma.gui.propsheets;

import modelobjects.framework.model.ModelObjectAdapter;

public class PropSheetModelObjectAdapter extends ModelObjectAdapter
{
    public PropSheetModelObjectAdapter( Object modelObject, PropSheetModelDescriptor descriptor )
    {
        super( modelObject, descriptor );
    }
}
