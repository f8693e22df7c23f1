package modelobjects.framework.model;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * ModelDescriptor contains meta-data for a model class.
 * <p>This class is intended to separate ModelClass information from a ViewClass, thus
 * abstracting a ModelAspect set for a specific ViewType. For example, a Price object
 * can exist in several representations in view space:
 * <ul>
 * <li>a JLabel showing "123.45", displaying '123.45'
 * <li>a JText showing "$123.45" presenting a Dollar sign for clarity
 * <li>a JComboBox showing a set of prices that are more than 0
 * <li>a JRadioButton showing only one price at a time
 * </ul>
 *
 */
public class ModelDescriptor
{
  private final Class            modelType;

  private final Object           editTypeKey;

  /**
   * Vector containing ModelAspectAdapter instances, in the order
   * they were added.
   * This list only contains unique references to elements. There will be
   * no duplicates; it stays consistent with aspectAdapterTable.
   *
   */
  private final Vector           aspectAdapterList;

  /**
   * A table mapping ModelAspectIds on ModelAspectAdapter objects.
   *
   */
  private final Hashtable        aspectAdapterTable;

  /**
   * List of model object validators proper to model type.
   * The validators will be activated by invokation of
   * the ModelObjectAdapter::validateModel(), validateNewModel() and
   * validateModelDeletion() methods.<br>
   * Object instances of {@link ModelObjectValidator}.
   *
   * @see ModelObjectAdapter
   */
  private final ArrayList        modelObjectValidators;

  /**
   * Leave 'global' responsibility for further
   * notifications to modelObjectPropagator.
   * Optional.
   *
   */
  private ModelObjectPropagator  modelObjectPropagator;

  /**
   * Table of ModelDescriptor instances, keyed by edit type key.
   *
   */
  private static final Hashtable descriptorRegistry = new Hashtable();


  /**
   * Creates a ModelDescriptor for a specific model class.
   *
   * @param modelType the class type of model objects this descriptor can handle
   */
  public ModelDescriptor( Class modelType )
  {
    // The class itself becomes the edit type key, which is the key forClass looks up.
    this( modelType, modelType );
  }


  /**
   * Creates a ModelDescriptor for a specific model class.
   *
   * @param modelType the class type of model objects this descriptor can handle
   * @param editTypeKey the edit type key for this descriptor, like drawing, salesInvoice, etc.
   */
  public ModelDescriptor( Class modelType, Object editTypeKey )
  {
    // Both are required: the type is used for isInstance checks and the key for the static
    // registry.
    if ( modelType == null )
    {
      throw new IllegalArgumentException( "ModelDescriptor.modelType = null" );
    }
    if ( editTypeKey == null )
    {
      throw new IllegalArgumentException( "ModelDescriptor.editTypeKey = null" );
    }

    this.modelType            = modelType;
    this.editTypeKey          = editTypeKey;
    this.aspectAdapterList    = new Vector();
    this.aspectAdapterTable   = new Hashtable();
    this.modelObjectValidators = new ArrayList();
    this.modelObjectPropagator = null;

    // This replaces any descriptor already registered under an equal key. It runs inside the
    // constructor, before subclass constructors add their aspects.
    descriptorRegistry.put( editTypeKey, this );
  }


  /**
   * Returns the ModelDescriptor for modelType.
   *
   * @param modelType model class type
   * @return the modelDescriptor associated with model class
   */
  public static ModelDescriptor  forClass( Class modelType )
  {
    // Looks up the class as a key, so it only finds descriptors whose edit type key is that class,
    // such as those built with the one-argument constructor.
    return (ModelDescriptor) descriptorRegistry.get( modelType );
  }

  public static ModelDescriptor  forEditTypeKey( Object editTypeKey )
  {
    // Returns null when nothing is registered under the key.
    return (ModelDescriptor) descriptorRegistry.get( editTypeKey );
  }


  public static void unregisterByType( Object editTypeKey )
  {
    // Removes whatever descriptor is registered under the key; does nothing if there is none.
    descriptorRegistry.remove( editTypeKey );
  }

  public static void unregister( ModelDescriptor md )
  {
    // Removes the entry keyed by md's edit type key.
    descriptorRegistry.remove( md.getEditTypeKey() );
  }


  /**
   * Add a data aspect to the model descriptor.
   * The ModelAspectAdapter, instantiated for a model's aspect, can
   * only be added once per ModelDescriptor. Adding the same aspect
   * to the descriptor will result in the last one to be registered
   * only. Trying to replace an existing aspect will result in
   * replacement of the original aspect.
   *
   * @param modelAspectAdapter descriptor for a data field in the model
   */
  public  synchronized void  addModelAspectAdapter( ModelAspectAdapter modelAspectAdapter )
  {
    ModelAspectId id = modelAspectAdapter.getModelAspectId();
    // Replacing keeps the list position. Example: adding a, b, c and then a new b leaves the order
    // a, b, c, with the new b at index 1.
    if ( (ModelAspectAdapter)this.aspectAdapterTable.get( id ) != null )
    {
      // We replace the aspect with the new instance, keeping positioning in aspectAdapterList constant. 
      int idx = this.aspectAdapterList.indexOf( this.aspectAdapterTable.get( id ));
      this.aspectAdapterList.setElementAt( modelAspectAdapter, idx );
    }
    else
    {
      // no such id registered, simply append to aspectAdapterList.
      this.aspectAdapterList.addElement( modelAspectAdapter );
    }
    // The table always holds the latest adapter for each id, matching the list.
    this.aspectAdapterTable.put( id, modelAspectAdapter );
  }

  /**
   * Return a ModelObjectAdapter for modelObject
   * created with this ModelDescriptor.
   *
   * @param modelObject arbitrary model class object
   * @return ModelObjectAdapter for instance modelObject
   */
  public ModelObjectAdapter makeModelObjectAdapter( Object modelObject )
  {
    // Throws IllegalArgumentException when modelObject is not of this descriptor's model type.
    return new ModelObjectAdapter( modelObject, this );
  }


  /**
   * Create an ImmutableModelObjectAdapter for this descriptor.
   * The new ModelObjectAdapter will not have any model object to
   * handle. Use
   * {@link ImmutableModelObjectAdapter#setModel(Object) ImmutableModelObjectAdapter.setModel(Object)}
   * to publish an object upon this adapter.
   *
   * @return new ModelObjectAdapter
   */
  public ImmutableModelObjectAdapter makeModelObjectAdapter()
  {
    // Each call returns a new adapter that holds no model object until setModel is called.
    return new ImmutableModelObjectAdapter( this );
  }


  /**
   * Get the model class type.
   *
   * @return model class type
   */
  public Class getModelType()
  {
    return this.modelType;
  }

  public Object getEditTypeKey()
  {
    return this.editTypeKey;
  }

  /**
   * Get the ModelAspectAdapter corresponding to modelAspectId.
   *
   * @param modelAspectId the aspectId for which ModelAspectAdapter is wanted
   * @return returns the ModelAspectAdapter corresponding with id
   * @throws NoSuchAspectException
   */
  protected ModelAspectAdapter  getModelAspectAdapter( ModelAspectId modelAspectId ) throws NoSuchAspectException
  {
    // Never returns null: an unknown id throws the unchecked NoSuchAspectException carrying the
    // aspect's name.
    ModelAspectAdapter adapter = (ModelAspectAdapter)this.aspectAdapterTable.get( modelAspectId );
    if ( adapter == null )
    {
      throw new NoSuchAspectException( modelAspectId.getName() );
    }

    return adapter;
  }


  /**
   * Return true if modelObject's current aspectValue for modelAspectId should be interpreted as the default value.
   *
   * @param modelAspectId aspectId for which aspect value is wanted
   * @param modelObject the ModelObject to query
   * @return isDefaultValue() value for this aspect in modelObject
   * @throws NoSuchAspectException
   */
  public boolean  isDefaultValue( ModelAspectId modelAspectId, Object modelObject ) throws NoSuchAspectException
  {
    return getModelAspectAdapter( modelAspectId ).isDefaultValue( modelObject );
  }


  /**
   * Get an array of ModelAspectAdapters as registered in this ModelDescriptor.
   *
   * @return an array of ModelAspectAdapters available in this ModelDescriptor
   */
  public synchronized ModelAspectAdapter[]  getModelAspectAdapters()
  {
    // A fresh array in insertion order. It is synchronized with addModelAspectAdapter so that size
    // and contents agree. Changing the array does not affect this descriptor.
    ModelAspectAdapter adapters[] = new ModelAspectAdapter[ this.aspectAdapterList.size() ];
    this.aspectAdapterList.copyInto( adapters );
    return adapters;
  }


  /**
   * Get the Set of {@link ModelAspectId}s held in this ModelDescriptor.
   *
   * @return Return the Set of ModelAspectIds
   */
  protected Set  getAspectIds()
  {
    // A live view backed by the table, not a copy, so aspects added later appear in it.
    return this.aspectAdapterTable.keySet();
  }

  // Model Object validation support


  /**
   * Register a specific ModelObjectValidator with this ModelDescriptor.
   *
   * @param mov the ModelObjectValidator to register
   */
  public void   addModelObjectValidator( ModelObjectValidator mov )
  {
    // Duplicates are kept, so a validator added twice runs twice; remove drops only one
    // occurrence.
    this.modelObjectValidators.add( mov );
  }


  /**
   * Unregister a specific ModelObjectValidator from this ModelDescriptor.
   *
   * @param mov the ModelObjectValidator to unregister
   */
  public void   removeModelObjectValidator( ModelObjectValidator mov )
  {
    this.modelObjectValidators.remove( mov );
  }


  /**
   * Return an Iterator over all registered ModelObjectValidators.
   *
   * @return Iterator used to obtain all registered ModelObjectValidators
   */
  public Iterator  getModelObjectValidators()
  {
    // The iterator runs over the live list, not a copy.
    return this.modelObjectValidators.iterator();
  }


  /**
   * Return the ModelObjectPropagator of this ModelDescriptor.
   * A ModelObjectPropagator might not be assigned to a ModelDescriptor,
   * in which case a null reference will be returned.
   *
   * @return the ModelObjectPropagator installed with this ModelDescriptor, or null if there's none.
   */
  public ModelObjectPropagator  getModelObjectPropagator()
  {
    return this.modelObjectPropagator;
  }


  /**
   * Set the ModelObjectPropagator of this ModelDescriptor.
   *
   * @param modelObjectPropagator the ModelObjectPropagator to install with this ModelDescriptor, or null.
   */
  public void  setModelObjectPropagator( ModelObjectPropagator modelObjectPropagator )
  {
    // Null removes the propagator, after which the propagate methods do nothing.
    this.modelObjectPropagator = modelObjectPropagator;
  }

  /**
   * Send modelObjectAdapter to concerned ModelObjectValidators.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to validate
   * @throws ModelValidationException
   */
  public void  validateModelEdit( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException
  {
    // Validators run in registration order, and the first one that throws stops the rest. With no
    // validators the edit passes. Adding or removing a validator during the loop makes the
    // iterator throw ConcurrentModificationException.
    Iterator i = this.modelObjectValidators.iterator();
    while( i.hasNext() )
    {
      ModelObjectValidator mv = (ModelObjectValidator)i.next();
      mv.validateModelEdit( modelObjectAdapter );
    }
    // Admit on success
    return;
  }


  /**
   * Send modelObjectAdapter to concerned ModelObjectValidators.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to validate
   * @throws ModelValidationException
   */
  public void  validateModelCreation( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException
  {
    // Same order and stop-at-first-failure rule as validateModelEdit.
    Iterator i = this.modelObjectValidators.iterator();
    while( i.hasNext() )
    {
      ModelObjectValidator mv = (ModelObjectValidator)i.next();
      mv.validateModelCreation( modelObjectAdapter );
    }
    // Admit on success
    return;
  }


  /**
   * Send modelObjectAdapter to concerned ModelObjectValidators.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to validate
   * @throws ModelValidationException
   */
  public void  validateModelDeletion( ModelObjectAdapter modelObjectAdapter ) throws ModelValidationException
  {
    // Same order and stop-at-first-failure rule as validateModelEdit.
    Iterator i = this.modelObjectValidators.iterator();
    while( i.hasNext() )
    {
      ModelObjectValidator mv = (ModelObjectValidator)i.next();
      mv.validateModelDeletion( modelObjectAdapter );
    }
    // Admit on success
    return;
  }


  // Model propagation


  /**
   * Send modelObjectAdapter to this ModelDescriptor's ModelObjectPropagator.
   * Whenever no ModelObjectPropagator was supplied to this ModelDescriptor,
   * this method will not do anything, of course.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to process
   * @throws ModelPropagationException if an exception occurred
   */
  public void  propagateModelEdit( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException
  {
    // Without a propagator this does nothing. Exceptions from the propagator reach the caller
    // unchanged.
    if ( null != this.modelObjectPropagator )
    {
      this.modelObjectPropagator.propagateModelEdit( modelObjectAdapter );
    }
  }


  /**
   * Send modelObjectAdapter to this ModelDescriptor's ModelObjectPropagator.
   * Whenever no ModelObjectPropagator was supplied to this ModelDescriptor,
   * this method will not do anything, of course.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to process
   * @throws ModelPropagationException if an exception occurred
   */
  public void  propagateModelCreation( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException
  {
    if ( null != this.modelObjectPropagator )
    {
      this.modelObjectPropagator.propagateModelCreation( modelObjectAdapter );
    }
  }


  /**
   * Send modelObjectAdapter to this ModelDescriptor's ModelObjectPropagator.
   * Whenever no ModelObjectPropagator was supplied to this ModelDescriptor,
   * this method will not do anything, of course.
   *
   * @param modelObjectAdapter the ModelObjectAdapter to process
   * @throws ModelPropagationException if an exception occurred
   */
  public void  propagateModelDeletion( ModelObjectAdapter modelObjectAdapter ) throws ModelPropagationException
  {
    if ( null != this.modelObjectPropagator )
    {
      this.modelObjectPropagator.propagateModelDeletion( modelObjectAdapter );
    }
  }
}
