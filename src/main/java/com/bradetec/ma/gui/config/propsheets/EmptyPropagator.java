package com.bradetec.ma.gui.config.propsheets;

import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.framework.model.ModelObjectPropagator;
import modelobjects.framework.model.ModelPropagationException;

/**
 * Propagator that does nothing, used where model changes must not be written anywhere.
 */
public class EmptyPropagator implements ModelObjectPropagator {
    private static EmptyPropagator instance = null;

    /**
     * Synchronized so concurrent first calls create a single shared instance.
     */
    public static final synchronized EmptyPropagator getInstance() {
        if (instance == null) {
            instance = new EmptyPropagator();
        }
        return instance;
    }

    public void propagateModelEdit(ModelObjectAdapter modelObject)
            throws ModelPropagationException {
        // EmptyPropagator: the unique job is to prevent of proagation
    }

    public void propagateModelCreation(ModelObjectAdapter modelObject)
            throws ModelPropagationException {
        // EmptyPropagator: the unique job is to prevent of proagation
    }

    public void propagateModelDeletion(ModelObjectAdapter modelObject)
            throws ModelPropagationException {
        // EmptyPropagator: the unique job is to prevent of proagation
    }
}
