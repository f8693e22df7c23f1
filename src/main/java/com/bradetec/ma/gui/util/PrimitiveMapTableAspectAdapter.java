/*
 * Shows the entries of an IAttributeMap found at a config path as key/value rows of a JRowTable,
 * and writes the rows back into that map. When the view value is set, every entry with a non-null
 * value in a clone of the map becomes a PrimitiveModel row. When the view value is read, the map
 * named by the aspect id is found or created in the edited bean's data, cleared, and refilled with
 * each row's key and value. Because the adapter is its own row copier and copyObject returns its
 * argument, rows are never duplicated when copied.
 */
package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.JRowTableAspectAdapter;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigPath;
import com.bradetec.mx.config.util.ConfigHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import modelobjects.framework.EditRule;
import modelobjects.framework.ModelEditMediator;
import modelobjects.framework.UndoableModelAspectEdit;
import modelobjects.framework.ViewValueConversionException;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.ObjectCopier;

/**
 * View/Model adapter meant to edit an IAttributeMap (a collection).
 *
 * It is meant to work in conjunction with JRowTable.
 *
 */
public class PrimitiveMapTableAspectAdapter extends JRowTableAspectAdapter implements ObjectCopier
{

    /**
     * One table row for one map entry; being static, it can be built through
     * createRowModelInstance without an adapter instance.
     */
    public static class PrimitiveModel
    {
        protected String m_key;
        protected Object m_value;

        public PrimitiveModel(String key, Object value)
        {
            m_key=key;
            m_value=value;
        }

        public String getKey()
        {
            return m_key;
        }

        public Object getValue()
        {
            return m_value;
        }

        /**
         * Two PrimitiveModels are equal if their keys are the same.
         */
        public boolean equals(Object o)
        {
            if(!(o instanceof PrimitiveModel))
                return false;
            // Equality looks only at keys: rows ("port", 80) and ("port", 81) are equal. It calls
            // equals on the key, so a row is expected to have a non-null key.
            return this.getKey().equals(((PrimitiveModel)o).getKey());
        }
    }

    public PrimitiveMapTableAspectAdapter(ModelAspectId modelAspectId,
                                          JRowTable table,
                                          EditRule rowEditor,
                                          ModelEditMediator modelEditMediator)
    {
        super(modelAspectId,
              table,
              null,
              rowEditor,
              modelEditMediator);
        // Registers this adapter as the row copier, so copyObject below handles row copies.
        rowModelCopier=this;
    }

    protected void setViewAspectValue(Object viewValue) throws IllegalArgumentException
    {
        if(viewValue==null)
            return;
        // Rejected before the try block, so this exception reaches the caller instead of being
        // reported through MgmtConsole.
        if(!(viewValue instanceof IAttributeMap))
            throw new IllegalArgumentException("The view aspect value must be of type IAttributeMap!");
        try
        {

            IAttributeMap map=(IAttributeMap)((IAttributeMap)viewValue).clone();
            ArrayList array=new ArrayList(map.size());
            Set keys = map.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext())
            {
                // Keys are cast to String, so a non-String key raises an exception that the catch
                // below reports, and no rows are set.
                String key = (String)it.next();
                Object o=map.get(key);
                // Entries with a null value are left out, so they do not come back when the map is
                // rebuilt from the rows.
                if(o!=null)
                {
                    array.add(new PrimitiveModel(key,o));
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
     * Rewrites the model's map in place: getParentModel clears the stored map, then setAttribute
     * is called once per row in table order. If a ConfigServiceException is thrown, the map is
     * returned as far as it was filled, or null if the failure came before getParentModel
     * returned.
     */
    public Object getViewAspectValue()
    {
        IAttributeMap map=null;
        try
        {
            Iterator it=((IModelTableModel)table.getModel()).getContents().iterator();
            map=getParentModel();
            while(it.hasNext())
            {
                PrimitiveModel pe=(PrimitiveModel)it.next();
                map.setAttribute(pe.getKey(),pe.getValue());
            }
        }
        catch(ConfigServiceException e)
        {
            MgmtConsole.displayMessage(4, e.toString(), true);
        }
        return map;
    }

    public Object copyObject(Object sourceObject)
    {
        return sourceObject;
    }

    /**
     * Unlike the list adapter's instance method, this factory is static and takes both key and
     * value.
     */
    public static Object createRowModelInstance(String key, Object value)
    {
        return new PrimitiveModel(key, value);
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
     * Looks up the map at the path named after the aspect id in the bean's data; a missing map is
     * created with ConfigHelper.createChild and an existing one is cleared, so keys with no
     * matching row are dropped.
     */
    protected IAttributeMap getParentModel()
    {
        IConfigPath parentPath=ConfigFactory.createConfigPath(getModelAspectId().getName());
        IAttributeMap root=((ConfigBeanModel)getModelEditMediator().getModel().getModelObject()).getData();
        IAttributeMap map=(IAttributeMap)root.getAttribute(parentPath);
        if(map==null)
        {
            map=(IAttributeMap)ConfigHelper.createChild(root, parentPath);
        }
        else
        {
            map.clear();
        }
        return map;
    }

}
