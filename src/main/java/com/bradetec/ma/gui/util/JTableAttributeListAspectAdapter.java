package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.JRowTableAspectAdapter;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigFactory;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeDescription;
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
 * Bridges an IAttributeList of attribute maps to a table of ConfigBeanModel rows and back; it also
 * serves as its own row copier.
 */
public class JTableAttributeListAspectAdapter extends JRowTableAspectAdapter implements ObjectCopier
{
    /**
     * Creates an adapter for an JRowTable.
     */
    public JTableAttributeListAspectAdapter(ModelAspectId modelAspectId, JRowTable  table,
            EditRule ruleToApply, ModelEditMediator mediator)
    {
        super(modelAspectId, table, null, ruleToApply, mediator);
        this.rowModelCopier = this;
    }

    /**
     * A null value leaves the table as it is; any value other than an IAttributeList is rejected.
     */
    protected void setViewAspectValue(Object aspectValue)
            throws IllegalArgumentException
    {
        if (aspectValue == null)
        {
            return;
        }

        if (!(aspectValue instanceof IAttributeList))
        {
            throw new IllegalArgumentException("The value for view aspect '" + getModelAspectId()+ "' must be of type IAttributeList!"); 
        }        
        
        try
        {            
            // get a clone of the data
            IAttributeList viewList = (IAttributeList)((IAttributeList)aspectValue).clone();

            // create a list of ConfigBeamModels
            ArrayList attributeBeanList = new ArrayList(viewList.size());
            
            // iterate over the attribute list
            for (Iterator it = viewList.iterator(); it.hasNext(); )
            {
                Object attribute = it.next();

                // we can only handle attribute maps
                if (attribute instanceof IAttributeMap)
                {
                    IAttributeMap attributeMap = (IAttributeMap) attribute;
                    IAttributeDescription attributeDescription = attributeMap.getAttributeDescription();

                    // create a ConfigBeanModel and add it to the array list. 
                    // this guy will handle all the resolution for the row.
                    ConfigBeanModel attributeBean = new ConfigBeanModel(attributeMap, attributeDescription, null);                             
                    attributeBeanList.add(attributeBean);
                }
            }

            // set the aspect using the local list of ConfigBeanModels
            super.setViewAspectValue(attributeBeanList);
            
            
        } 
        catch (Exception ex)
        {
            // Conversion failures are reported to the console and the table keeps its previous
            // rows.
            MgmtConsole.getMgmtConsole().notifyMessage(4, "setViewAspectValue failure for aspect: '" + getModelAspectId() + "'", ex, false);   
        }        
    }

    /**
     * Rebuilds the model list from the table rows; getParentModel clears the existing list first,
     * so rows removed in the table disappear from the model.
     */
    public Object getViewAspectValue()
    { 
        IAttributeList viewList = null;       
        try
        {
            // get a reference to the table model
            IModelTableModel tableModel = (IModelTableModel)this.table.getModel();
            
            // copy the contents to a local list
            List attributeBeanList = tableModel.getContents();
            Iterator it = attributeBeanList.iterator();

            // get the "parent" attribute list
            // note: if the list doesn't exist, it will be created -- getParentModel will not return null!
            viewList = getParentModel();
            
            while (it.hasNext())
            {
                ConfigBeanModel attributeBean = (ConfigBeanModel)it.next();
                
                // add the attribute map to the list if it has data
                if (attributeBean.getData()!=null)
                    viewList.addAttribute(attributeBean.getData());
            }
        }
        catch (ConfigServiceException ex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "getViewAspectValue failure for aspect: '" + getModelAspectId() + "'", ex, false);   
        }        
        
        // Returns null only if a config error occurs before the parent list is obtained.
        return viewList;
    }

    /**
     * Attribute maps are cloned so copied rows do not share data; any other object is returned as
     * is.
     */
    public Object copyObject(Object attributeBean)
    {
        if (attributeBean instanceof IAttributeMap)
            return ((IAttributeMap)attributeBean).clone();
        
        return attributeBean;
    }


    public UndoableModelAspectEdit makeUndoableModelAspectEdit(
            ModelObjectAdapter adapter) 
        throws ViewValueConversionException
    {
        return new UndoableModelAspectEdit("changed "+getModelAspectId(), adapter, getModelAspectId(), getOldModelAspectValue(), getModelAspectValue());
    }
    
    /**
     * The aspect name is used as the config path under the edited bean's root map; an existing
     * list is emptied and a missing one created.
     */
    private IAttributeList getParentModel()
    {
        IConfigPath path = ConfigFactory.createConfigPath(getModelAspectId().getName());
        
        IAttributeMap rootMap = ((ConfigBeanModel)getModelEditMediator().getModel().getModelObject()).getData();
        
        // get the attribute
        IAttributeList viewList = (IAttributeList)rootMap.getAttribute(path);

        // no attribute found? create a parent
        if (viewList==null)
        {
            viewList = (IAttributeList)ConfigHelper.createChild(rootMap, path);
        }
        // if the node found...
        else
        {
            // clear the existing attribute list
            viewList.clear();
        }
        
        return viewList;
    }
}
