/*
 * Binds one configuration path of a ConfigBeanModel to an editable property-sheet aspect. Reads
 * return the model's view name for the name path; otherwise they return the stored attribute, or
 * the description's "mx.config.default" property when the attribute is unset. Writes either set
 * the view name, remove the attribute on null or blank input, or store a changed value after
 * creating absent optional parent maps and lists. Any IllegalArgumentException or
 * ConfigServiceException from a write is rethrown as an IllegalArgumentException whose message is
 * the path and whose cause is the original error.
 */
package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigServiceException;
import com.bradetec.mx.config.IAttributeDescription;
import com.bradetec.mx.config.IAttributeList;
import com.bradetec.mx.config.IAttributeMap;
import com.bradetec.mx.config.IConfigPath;

import java.beans.PropertyVetoException;

import modelobjects.framework.model.ModelAspectAdapter;
import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;

public class ConfigBeanModelAspectAdapter extends ModelAspectAdapter
{
    private IConfigPath     m_path;
    private boolean         m_readOnly;
    
    public ConfigBeanModelAspectAdapter(IConfigPath path, Class valueClass, boolean  readOnly)
    {
        // The aspect id comes from the path's string form, so adapters for equal paths get the
        // same id.
        super(ModelAspectId.forName(path.toString()), valueClass);
        m_path = path;
        m_readOnly = readOnly;
    }

    public boolean isReadonlyAspect()
    {
        return m_readOnly;
    }

    protected Object getAspectValue(Object modelObject, ModelObjectAdapter adapter)
    {
        Object value = null;
        
        ConfigBeanModel model = (ConfigBeanModel) modelObject;
        
        if (isViewName())
            value = model.getViewName();
        else
        {
            // A null here means the attribute is unset, and the default from the description is
            // shown instead.
            value = model.getData().getAttribute(m_path);
            if (value == null)
            {
                // @NOTE: Asume ConfigBean always hold a valid attribute description
                IAttributeDescription description = model.getData().getAttributeDescription();
                // Narrows the root description to this path; if the path is not described, the
                // value stays null.
                description = description.getAttributeDescription(m_path);
                if (description != null)
                    value = description.getProperty("mx.config.default");
            }
        }

        return value;
    }

    protected void setAspectValue(Object modelObject, Object value, ModelObjectAdapter adapter) throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
    {
        try {
                ConfigBeanModel model = (ConfigBeanModel) modelObject;

                // Set name
                if (isViewName()){
                    if (value == null){
                        model.setViewName(null);
                    }else{
                        if (value instanceof String){
                            // Input is trimmed first, so "  " becomes empty and is rejected, while
                            // " abc " is stored as "abc".
                            String sValue = ((String)value).trim();
                           if (sValue.length() == 0)
                            throw new IllegalArgumentException("You must enter a value for this field.");

                            model.setViewName(sValue);
                        }else{
                            throw new IllegalArgumentException("The value '"+value.toString()+" is not a valid string.");
                        }

                    }

                    // Returning here keeps the view name from ever being written into the
                    // attribute map.
                    return; // Escape here
                }

                // Treat null and blank strings as a removal of the attribute
                if (value == null || (value instanceof String) && ((String)value).trim().length() == 0){
                    IAttributeMap data = model.getData();
                    data.removeAttribute(m_path);
                    return; // Escape here (with NULL set)
                }

                // The current value is fetched so that writing an equal value does nothing.
                Object oldValue = model.getData().getAttribute(m_path);

                // Try to changed
                if (oldValue == null ||  (value instanceof IAttributeMap) && (value instanceof IAttributeList)
                        || !oldValue.equals(value)){

                    // The default check runs before any parent node is created, because its result
                    // decides whether parents are created at all.
                    boolean isDefaultValue = isDefaultValue(model.getData(), m_path, value);

                    // For example, if the path is a/b/c, a is missing and the value equals the
                    // default, this returns false and nothing is stored, so reads still fall back
                    // to the default.
                    if (createMissingOptionalAttributes(model.getData(), m_path, isDefaultValue))
                        model.getData().setAttribute(m_path, value);
                }

            }catch(IllegalArgumentException e){
                // The new exception's message is the path string, and the original exception is
                // kept as its cause.
                IllegalArgumentException exceptionWithProperty = new IllegalArgumentException(m_path.toString());
                exceptionWithProperty.initCause(e);
                throw exceptionWithProperty;
            }catch(ConfigServiceException e){
                IllegalArgumentException exceptionWithProperty = new IllegalArgumentException(m_path.toString());
                exceptionWithProperty.initCause(e);
                throw exceptionWithProperty;
            }
    }

    /**
     * The name aspect is recognised only by equality with the ConfigBeanModel.NAME path.
     */
    protected boolean isViewName(){
        return m_path.equals(ConfigBeanModel.NAME);
    }

    /**
     * Walks the proper ancestors of the path, from shortest to longest, and never the full path.
     * For a path of size 3 it checks subPath(0,1) and then subPath(0,2). Existing nodes are
     * skipped. A missing node is created only when its minOccurs is 0 and its type is a map or a
     * list; otherwise it stays missing and the loop goes on. Returns false only for a default
     * value with a missing ancestor, and true in every other case.
     */
    private boolean createMissingOptionalAttributes(IAttributeMap map, IConfigPath path, boolean isDefaultValue) throws ConfigServiceException{
        for(int i=1; i < path.size(); i++){
            IConfigPath subPath = path.subPath(0, i);
            Object value = map.getAttribute(subPath);

            if (value != null)
                continue;

            // Node doesn't exist

            if(isDefaultValue){
                return false; // Default value and the attribute doesn't exist in the map
            }

            IAttributeDescription  attrDesc = map.getAttributeDescription().getAttributeDescription(subPath);
            Number minOccurs = (Number)attrDesc.getProperty("mx.config.minOccurs");


            // A minOccurs that is absent or non-zero leaves the node uncreated.
            if (minOccurs != null && minOccurs.intValue() == 0){
                // Create node
                if(attrDesc.getType().equals(IAttributeMap.class)){
                    map.setAttribute(subPath,map.createAttributeMap(subPath.toString()));
                }
                else if (attrDesc.getType().equals(IAttributeList.class)){
                    map.setAttribute(subPath,map.createAttributeList(subPath.toString()));
                }

            }
        }

        return true;
    }

    private boolean isDefaultValue(IAttributeMap map, IConfigPath path, Object value){
        Object defValue = getDefaultValue(map, path);

        // A null default never matches, so a path without a default is never treated as default.
        return defValue != null && value != null && defValue.equals(value);
    }

    private Object getDefaultValue(IAttributeMap map, IConfigPath path){
        IAttributeDescription desc = map.getAttributeDescription().getAttributeDescription(path);
        return desc == null ? null : desc.getProperty("mx.config.default");
    }

}
