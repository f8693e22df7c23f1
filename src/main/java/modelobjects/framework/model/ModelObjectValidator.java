package modelobjects.framework.model;

/**
 * Checks a model object before an edit, a creation or a deletion is accepted.
 * Registered with a {@link ModelDescriptor}; throwing rejects the change.
 */
public interface ModelObjectValidator
{
  void  validateModelEdit( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException;

  void  validateModelCreation( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException;

  /**
   * Called before a deletion; throwing keeps the object from being deleted.
   */
  void  validateModelDeletion( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException;
}
