package modelobjects.framework.model;

import java.beans.PropertyVetoException;
import java.util.Hashtable;

/**
 * Bridge between model object and ModelAspect manager.
 * A ModelObjectAdapter is associated to data-aspects of a data-based-model-object,
 * like data fields in an Info class. This adapter reflects the data definition as
 * such for further publication, like tables, export fields or query forms. An
 * implemetation of this adapter pattern will take control of modelObject as
 * unique model aspect data model.
 */
public class ModelObjectAdapter
{
  /**
   * modelObject contains the associated model object
   *
   */
  protected Object modelObject;

  /**
   * Describes the aspects held in the model object.
   *
   */
  protected ModelDescriptor modelDescriptor;

  /**
   * Extra property values, stored in a non-annotated manner.
   *
   */
  protected Hashtable annotationValues;


  /**
   * Create a new ModelObjectAdapter instance associated
   * to model within the context of modelDescriptor.
   *
   * @param model model object to be handled by this adapter
   * @param modelDescriptor describes the aspects that are held in the model
   */
  public ModelObjectAdapter( Object model, ModelDescriptor modelDescriptor )
  {
    // The model must be an instance of the descriptor's type. The adapter keeps a reference to the
    // object itself.
    if ( modelDescriptor.getModelType().isInstance( model ))
    {
      this.modelObject        = model;
      this.modelDescriptor    = modelDescriptor;
    }
    else
    {
      throw new IllegalArgumentException( "model is not an instance of " + modelDescriptor.getModelType() + " - it is a " + model.getClass().getName() );
    }
  }

  /**
   * Class constructor specific for immutability.
   *
   * @param modelDescriptor the ModelDescriptor of the ModelObject type to handle
   */
  ModelObjectAdapter( ModelDescriptor modelDescriptor )
  {
    // During the superclass constructor call, this already has the subclass type, so only
    // ImmutableModelObjectAdapter instances pass. The model stays null until setModel is called.
    if ( this instanceof ImmutableModelObjectAdapter )
    {
      this.modelObject        = null;
      this.modelDescriptor    = modelDescriptor;
    }
    else
    {
      throw new UnsupportedOperationException( "allowed only for ImmutableModelObjectAdapters" );
    }
  }


  /**
   * Get the model object that is associated to this adapter.
   *
   * @return associated model object
   */
  public  Object           getModelObject()
  {
    return this.modelObject;
  }

  /**
   * Get the modelDescriptor that is associated to this adapter.
   *
   * @return associated ModelDescriptor
   */
  public  ModelDescriptor  getModelDescriptor()
  {
    return this.modelDescriptor;
  }


  /**
   * Get the AspectValue of modelAspectId associated to some data piece in the model.
   * <b>Attention:</b><br>
   * You should have managed thread synchronization control before you can
   * fetch the appropriate value!
   *
   * @param modelAspectId the aspectId for which aspect value is wanted
   * @return corresponding value of field modelAspectId
   * @throws NoSuchAspectException
   */
  public synchronized  Object  getAspectValue( ModelAspectId modelAspectId ) throws NoSuchAspectException
  {
    // Unknown ids throw NoSuchAspectException. The lock is this adapter, so it only serializes
    // calls made through this adapter, not other access to the model object.
    return modelDescriptor.getModelAspectAdapter( modelAspectId ).getAspectValue( this.modelObject, this );
  }


  /**
   * Check if modelAspectId is settable.
   *
   * @param modelAspectId the aspectId to check
   * @return true if aspect is read-only
   * @throws NoSuchAspectException
   */
  public boolean   isReadonlyAspect( ModelAspectId modelAspectId ) throws NoSuchAspectException
  {
    // Asks the aspect adapter, not the model object. Unknown ids throw NoSuchAspectException.
    return modelDescriptor.getModelAspectAdapter( modelAspectId ).isReadonlyAspect();
  }


  /**
   * Store the new aspectValue into the model object.
   * <br>
   * <b>Attention:</b><br>
   * You should have managed thread synchronization control before you can
   * set any appropriate new value and be sure it was set!
   * Also, take care to conform to the validation transactional rules!
   * That could mean that a valid data transaction is either completely
   * successful, or it wasn't at all.
   *
   * @param modelAspectId Identification of model aspect
   * @param aspectValue value to be stored in model aspect
   * @throws PropertyVetoException if a PropertyVetoException was thrown during property setter invocation
   * @throws NoSuchAspectException if this method was called with an unknown modelAspectId
   * @throws IllegalArgumentException if case aspectValue was not recognized by setter
   * @throws UnsupportedOperationException if aspect did not have an associated setter
   */
  public synchronized void  setAspectValue( ModelAspectId modelAspectId, Object aspectValue ) throws PropertyVetoException, NoSuchAspectException
  {
    // This adapter is passed along so that aspect adapters can reach it. A read-only aspect throws
    // UnsupportedOperationException here.
    modelDescriptor.getModelAspectAdapter( modelAspectId ).setAspectValue( this.modelObject, aspectValue, this );
  }


  /**
   * Run the descriptor's validators for an edited model object.
   *
   * @throws ModelValidationException
   */
  public void  validateModel() throws ModelValidationException
  {
    // All three validations delegate to the descriptor's validators and pass this adapter.
    modelDescriptor.validateModelEdit( this );
  }

  /**
   * Run the descriptor's validators for a newly created model object.
   *
   * @throws ModelValidationException
   */
  public void  validateNewModel() throws ModelValidationException
  {
    modelDescriptor.validateModelCreation( this );
  }

  /**
   * Run the descriptor's validators for a model object about to be deleted.
   *
   * @throws ModelValidationException
   */
  public void  validateModelDeletion() throws ModelValidationException
  {
    modelDescriptor.validateModelDeletion( this );
  }

  /**
   * Notify dependent models and/or objects that the model object has been modified.
   * We use modelDescriptor's ModelObjectPropagator to deliver this adapter.
   * @throws ModelPropagationException
   */
  public void  propagateModelEdit() throws ModelPropagationException
  {
    // Does nothing when the descriptor has no propagator.
    modelDescriptor.propagateModelEdit( this );
  }


  /**
   * Notify dependent models and/or objects that the model object has been created.
   * We use modelDescriptor's ModelObjectPropagator to deliver this adapter.
   * @throws ModelPropagationException
   */
  public void  propagateModelCreation() throws ModelPropagationException
  {
    modelDescriptor.propagateModelCreation( this );
  }


  /**
   * Notify dependent models and/or objects that the model object has been deleted.
   * We use modelDescriptor's ModelObjectPropagator to deliver this adapter.
   * @throws ModelPropagationException
   */
  public void  propagateModelDeletion() throws ModelPropagationException
  {
    modelDescriptor.propagateModelDeletion( this );
  }


  /**
   * Get the value for an annotated property.
   * An annotated property is not actually
   * established by the model object or model descriptor and
   * therefore could be superseded from beyond the model definition.<br>
   * This method returns null if there is no assertion.
   *
   * @param modelAspectId aspect identification
   * @return value of annotated aspect
   */
  public Object  getAnnotationAspectValue( ModelAspectId modelAspectId )
  {
    // Without a table there are no annotations, so the result is null, the same as for a missing
    // key.
    if ( null == this.annotationValues )
    {
      return null;
    }
    return this.annotationValues.get( modelAspectId );
  }


  /**
   * Is there an association between this instance
   * and extra property for the model aspect under id?
   * An annotated property is not actually
   * established by the model object or model descriptor and
   * therefore could be superseded from beyond the model definition.
   *
   * @param modelAspectId aspect identification
   * @return true whenever an annotation value was asserted to modelAspectId
   */
  public boolean  hasAnnotationAspectValue( ModelAspectId modelAspectId )
  {
    if ( null == this.annotationValues )
    {
      return false;
    }
    return this.annotationValues.containsKey( modelAspectId );
  }


  /**
   * Set the value for an annotated property.
   * An annotated property is not actually
   * established by the model object or model descriptor and
   * therefore could be superseded from beyond the model definition.<br>
   * @param modelAspectId aspect identification
   * @param value new value for annotated aspect
   * @return previous value of aspect
   */
  public Object  setAnnotationAspectValue( ModelAspectId modelAspectId, Object value )
  {
    if ( null == this.annotationValues )
    {
      if ( value == null )
      {
        return null;  // no table yet, so there is nothing to remove.
      }
      // The check is repeated under the lock, so two concurrent first writers cannot each install
      // a table and lose a value.
      synchronized( this )
      {
        if ( null == this.annotationValues )
        {
          this.annotationValues = new Hashtable();
        }
      }
    }

    // removal of property
    if ( null == value )
    {
      // Hashtable rejects null values, so null means removal. The return value is the value
      // removed, or null if there was none.
      return this.annotationValues.remove( modelAspectId );
    }

    // setting property
    return this.annotationValues.put( modelAspectId, value );
  }
}
