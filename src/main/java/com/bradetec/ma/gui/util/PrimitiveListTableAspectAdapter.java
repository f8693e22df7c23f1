/*
 * Shows the elements of an IAttributeList found at a config path as rows of a JRowTable, and
 * writes the rows back into that list. When the view value is set, each non-null element of a
 * clone of the list is wrapped in a PrimitiveModel row. When the view value is read, the list
 * named by the aspect id is found or created in the edited bean's data, emptied, and refilled in
 * row order. Because the adapter is its own row copier and copyObject returns its argument, rows
 * are never duplicated when copied.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.JRowTableAspectAdapter;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.util.ConfigHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.UndoableModelAspectEdit;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.ObjectCopier;

/**
 * View/Model adapter meant to edit an IAttributeList (a collection).
 *
 * It is meant to work in conjunction with JRowTable.
 *
 */
public class PrimitiveListTableAspectAdapter extends JRowTableAspectAdapter implements ObjectCopier
{

    /**
     * One table row holding a single list element; rows count as equal when their values are
     * equal, whatever the wrapper instance.
     */
    public class PrimitiveModel
    {
        protected Object m_value;

        public PrimitiveModel(Object value)
        {
            m_value=value;
        }

        public Object getValue()
        {
            return m_value;
        }

        /**
         * Two PrimitiveModels are equal if their values are the same.
         */
        public boolean equals(Object o)
        {
            if(!(o instanceof PrimitiveModel))
                return false;
            // Calls equals on this row's value, so a row is expected to hold a non-null value;
            // setViewAspectValue skips nulls for this reason.
            return this.getValue().equals(((PrimitiveModel)o).getValue());
        }
    }

    public PrimitiveListTableAspectAdapter(ModelAspectId modelAspectId,
            JRowTable table, EditRule rowEditor, ModelEditMediator modelEditMediator)
    {
        super(modelAspectId, table, null, rowEditor, modelEditMediator);
        // Registers this adapter as the row copier, so copyObject below handles row copies.
        rowModelCopier=this;
    }


    protected void setViewAspectValue(Object viewValue) throws IllegalArgumentException
    {
        if(viewValue==null)
            return;
        // Rejected before the try block, so this exception reaches the caller instead of being
        // reported through MgmtConsole.
        if(!(viewValue instanceof IAttributeList))
            throw new IllegalArgumentException("The view aspect value must be of type IAttributeList!");
        try
        {
            // Rows are built from a clone rather than from the passed list.
            IAttributeList attrList=(IAttributeList)((IAttributeList)viewValue).clone();
            ArrayList array=new ArrayList(attrList.size());
            Iterator iterator=attrList.iterator();
            while(iterator.hasNext())
            {
                Object o=iterator.next();
                if(o!=null)
                {
                    array.add(new PrimitiveModel(o));
                }
            }
            super.setViewAspectValue(array);
        }
        catch(Exception e)
        {
            MgmtConsole.displayMessage(4, e.toString(), true);
        }
    }

    protected void setViewAspectValue(List list)
    {
        super.setViewAspectValue(list);
    }

    /**
     * Rewrites the model's list in place: getParentModel clears the stored list, then each row's
     * value is appended in table order. If a ConfigServiceException is thrown, the list is
     * returned as far as it was filled, or null if the failure came before getParentModel
     * returned.
     */
    public Object getViewAspectValue()
    {
        IAttributeList list=null;
        try
        {
            Iterator it=((IModelTableModel)table.getModel()).getContents().iterator();
            list=getParentModel();
            while(it.hasNext())
            {
                list.addAttribute(((PrimitiveModel)it.next()).getValue());
            }
        }
        catch(ConfigServiceException e)
        {
            MgmtConsole.displayMessage(4, e.toString(), true);
        }
        return list;
    }

    public Object copyObject(Object sourceObject)
    {
        return sourceObject;
    }

    public Object createRowModelInstance(Object newValue)
    {
        return new PrimitiveModel(newValue);
    }

    /**
     * Get a valid makeUndoableModelAspectEdit command.
     */
    public UndoableModelAspectEdit makeUndoableModelAspectEdit(ModelObjectAdapter modelObjectAdapter)
            throws ViewValueConversionException
    {
        // The edit's label is "changed " plus the aspect id, and it carries the old and current
        // aspect values taken at the moment of the call.
        return new UndoableModelAspectEdit(
            "changed " + getModelAspectId(),
            modelObjectAdapter,
            getModelAspectId(),
            getOldModelAspectValue(),
            getModelAspectValue());
    }

    /**
     * Looks up the list at the path named after the aspect id in the bean's data; a missing list
     * is created with ConfigHelper.createChild and an existing one is emptied, so the caller
     * always starts from an empty list.
     */
    private IAttributeList getParentModel()
    {
        IConfigPath parentPath=ConfigFactory.createConfigPath(getModelAspectId().getName());
        IAttributeMap root=((ConfigBeanModel)getModelEditMediator().getModel().getModelObject()).getData();
        IAttributeList list=(IAttributeList)root.getAttribute(parentPath);
        if(list==null)
        {
            list=(IAttributeList)ConfigHelper.createChild(root, parentPath);
        }
        else
        {
            list.clear();
        }
        return list;
    }
}
