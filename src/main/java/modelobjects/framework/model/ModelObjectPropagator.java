package modelobjects.framework.model;

/**
 * Carries an accepted change of a model object on to whatever depends on it, for example a
 * server or another model.
 * Installed in a {@link ModelDescriptor}; runs after the validators.
 */
public interface ModelObjectPropagator
{
  /**
   * Runs only after the validators have accepted the edit; throws when passing the change on
   * fails.
   */
  void  propagateModelEdit( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException;

  void  propagateModelCreation( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException;

  void  propagateModelDeletion( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException;
}
