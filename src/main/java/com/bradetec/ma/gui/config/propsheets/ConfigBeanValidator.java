/*
 * Checks a ConfigBeanModel before edits and creations by calling validateComplete on its attribute
 * data. A ConfigServiceException becomes a ModelValidationException with the same message and
 * cause. Creation uses the same check, and deletion checks nothing.
 */
package com.bradetec.ma.gui.config.propsheets;

import com.bradetec.ma.plugin.ConfigBeanModel;
import com.bradetec.mx.config.ConfigServiceException;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectValidator;
import modelobjects.framework.model.ModelValidationException;

public class ConfigBeanValidator implements ModelObjectValidator
{
    public void validateModelEdit(ModelObjectAdapter adapter) throws ModelValidationException
    {
        try
        {
            ConfigBeanModel model = (ConfigBeanModel) adapter.getModelObject();

            model.getData().validateComplete();
        }
        catch(ConfigServiceException e)
        {
            throw new ModelValidationException(e.getMessage(), e);
        }
    }

    public void validateModelCreation(ModelObjectAdapter adapter) throws ModelValidationException
    {
        validateModelEdit(adapter);
    }

    public void validateModelDeletion(ModelObjectAdapter adapter) throws ModelValidationException
    {
        // Nothing is validated on deletion
    }
}
