package com.bradetec.ma.gui.util;

import com.bradetec.ma.gui.MgmtConsole;
import com.bradetec.ma.gui.table.IModelTableModel;
import com.bradetec.ma.gui.table.JRowTableAspectAdapter;
import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigFactory;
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
 * Bridges an IAttributeMap of nested attribute maps to table rows; each row keeps its key as its
 * view name.
 */
public class JTableAttributeMapAspectAdapter extends JRowTableAspectAdapter implements ObjectCopier
{
    /**
     * Creates an adapter for an JRowTable.
     */
    public JTableAttributeMapAspectAdapter(ModelAspectId modelAspectId, JRowTable table,
            EditRule ruleToApply, ModelEditMediator mediator)
    {
        super(modelAspectId, table, null, ruleToApply, mediator);
        this.rowModelCopier = this;
    }

    /**
     * A null value leaves the table as it is; any value other than an IAttributeMap is rejected.
     */
    protected void setViewAspectValue(Object aspectValue)
            throws IllegalArgumentException
    {
        if (aspectValue == null)
        {
            return;
        }

        if (!(aspectValue instanceof IAttributeMap))
        {
            throw new IllegalArgumentException("The value for view aspect '" + getModelAspectId()+ "' must be of type IAttributeMap!"); 
        }        
        
        try
        {            
            // get a clone of the data
            IAttributeMap viewMap = (IAttributeMap)((IAttributeMap)aspectValue).clone();

            // create a list of ConfigBeamModels
            ArrayList attributeBeanList = new ArrayList(viewMap.size());
            
            // iterate over the attribute map keys
            for (Iterator it = viewMap.keySet().iterator(); it.hasNext(); )
            {
                String key = (String)it.next();

                // get the map
                IAttributeMap attributeMap = (IAttributeMap)viewMap.getAttribute(key);                

                // if the map was found...
                if (attributeMap != null)
                {   // create a model bean for it and add it to the list
                    ConfigBeanModel attributeBean = new ConfigBeanModel(attributeMap, attributeMap.getAttributeDescription(), key);                             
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
     * Rebuilds the model map from the table rows after clearing it, so removed rows disappear;
     * rows sharing a view name overwrite each other.
     */
    public Object getViewAspectValue()
    { 
        IAttributeMap viewMap = null;       
        try
        {
            // get a reference to the table model
            IModelTableModel tableModel = (IModelTableModel)this.table.getModel();
            
            // copy the contents to a local list
            List attributeBeanList = tableModel.getContents();
            Iterator it = attributeBeanList.iterator();

            // get the "parent" attribute map
            // note: if the map doesn't exist, it will be created -- getParentModel will not return null!
            viewMap = getParentModel();
            
            while (it.hasNext())
            {
                ConfigBeanModel attributeBean = (ConfigBeanModel)it.next();
                
                // add the attribute map under it's view name (key) to the config map 
                viewMap.setAttribute(attributeBean.getViewName(), attributeBean.getData());
            }
        }
        catch (Exception ex)
        {
            MgmtConsole.getMgmtConsole().notifyMessage(4, "getViewAspectValue failure for aspect: '" + getModelAspectId() + "'", ex, false);   
        }        
        
        // Returns null if reading the rows or creating the parent map fails.
        return viewMap;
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
     * The aspect name is used as the config path under the edited bean's root map; an existing map
     * is emptied and a missing one created.
     */
    private IAttributeMap getParentModel()
    {
        IConfigPath path = ConfigFactory.createConfigPath(getModelAspectId().getName());
        
        IAttributeMap rootMap = ((ConfigBeanModel)getModelEditMediator().getModel().getModelObject()).getData();
        
        // get the attribute
        IAttributeMap viewMap = (IAttributeMap)rootMap.getAttribute(path);

        // no attribute found? create a parent
        if (viewMap==null)
        {
            viewMap = (IAttributeMap)ConfigHelper.createChild(rootMap, path);
        }
        // if the node found...
        else
        {
            // clear the existing attribute map
            viewMap.clear();
        }
        
        return viewMap;
    }
}
