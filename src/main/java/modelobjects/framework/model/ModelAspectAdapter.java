package modelobjects.framework.model;

import java.beans.PropertyVetoException;

/**
 * Adapt access to data in any data/model object.
 * The model object itself is a curious entity: we don't know its
 * class, but it should respond to {@link ModelAspectId}s.
 * <p>Examples: 'firstName' of a 'Person' object.</p>
 *
 */
public abstract class ModelAspectAdapter
{
  private final ModelAspectId modelAspectId;

  private final Class           modelAspectType;
  

  /**
   * The id and type are fixed for the adapter's life. ModelDescriptor keys its Hashtable by this
   * id, so a null id cannot be added there.
   */
  protected ModelAspectAdapter( ModelAspectId modelAspectId, Class modelAspectType )
  {
    this.modelAspectId   = modelAspectId;
    this.modelAspectType = modelAspectType;
  }


  /**
   * @return the ModelAspectId
   * @see ModelAspectId
   */
  public  ModelAspectId  getModelAspectId( )
  {
    return this.modelAspectId;
  }


  /**
   * @return the model aspect type (Class)
   */
  public  Class  getModelAspectType()
  {
    return this.modelAspectType;
  }


  /**
   * Writable by default. Override to return true, or extend ReadonlyModelAspectAdapter, when
   * setAspectValue always refuses.
   */
  public  boolean   isReadonlyAspect()
  {
    return false;
  }


  /**
    * Is the value in modelObject the default value?
    * For some objects a 'default' value has a special meaning and should not be displayed.
    * This method should return true if the aspect has the default value.
    *
    * @param modelObject the ModelObject containing this property
    * @return true if value is default value
    */
  public  boolean   isDefaultValue( Object modelObject )
  {
    // By default no value counts as the default, so every value is treated as meaningful and
    // displayable.
    return false;
  }

 
  /**
   * Get the aspect value that uniqueInstance provides for this aspect.
   *
   * @param uniqueInstance the Object instance
   * @param modelObjectAdapter the ModelObjectAdapter
   * @return aspect value as object of the model aspect type
   * @see #setAspectValue( Object, Object, ModelObjectAdapter )
   */
  protected abstract Object  getAspectValue( Object uniqueInstance, ModelObjectAdapter modelObjectAdapter );


  /**
   * Set the aspect value in uniqueInstance.
   * Please be aware that a user can never be sure that setAspectValue(
   * Object, Object, ModelObjectAdapter ) has changed a model's aspect value!
   * The aspect definition could even make it impossible because the
   * setter was not found or could not be invoked.
   *
   * @param uniqueInstance  the Object instance
   * @param aspectValue the new aspect value
   * @param modelObjectAdapter the ModelObjectAdapter
   * @throws PropertyVetoException in case it was thrown
   * @throws IllegalArgumentException if case aspectValue was not recognized by setter
   * @throws UnsupportedOperationException if aspect did not have an associated setter
   * @see #getAspectValue( Object, ModelObjectAdapter )
   */
  protected abstract void  setAspectValue( Object uniqueInstance, Object aspectValue, ModelObjectAdapter modelObjectAdapter ) throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException;
}
