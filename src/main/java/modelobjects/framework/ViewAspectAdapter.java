package modelobjects.framework;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.framework.model.ModelObjectAdapter;
import modelobjects.util.ChangeEventSupport;

/**
 * Adapt a view to a model aspect.
 * For example, you may want to handle the aspect value as a String
 * instead of a Date, or you may need to keep track of old model
 * values to create {@link UndoableEdit}s.
 *
 */
public abstract class ViewAspectAdapter
{
  /**
   * The model aspect this view handles.
   * Uniquely denoted by its ModelAspectId
   *
   */
  private final ModelAspectId modelAspectId;

  /**
   * Enable/Disable editing of view.
   *
   */
  private EditRule editRule;

  /**
   * Conversion class between Model value and View
   * representation.
   *
   */
  private ViewValueConverter viewValueConverter;

  /**
   * If a ModelEditMediator is used, the ViewAspectAdapter
   * needs to signal when the data is changed. For this
   * purpose, we use the JavaBean-style ChangeListener.
   *
   */
  private ChangeEventSupport changeEventSupport;

  /**
   * If a ModelEditMediator is used, the ModelEditMediator should know
   * when data is changed from this point of view.
   *
   */
  private ModelEditMediator modelEditMediator;

  /**
   * If we need to create {@link UndoableEdit}s, we need a
   * convenient place to store the old (model) values to be
   * changed.
   * This is a ModelAspect value, NOT the View value!
   *
   */
  private Object oldModelAspectValue;

  /**
   * Posts UndoableEdits to the registered UndoableEditListeners.
   * Created lazily when the first listener is added.
   *
   */
  private UndoableEditSupport undoableEditSupport;

  /**
   * The ChangeEvent associated with this object.
   *
   */
  private ChangeEvent changeEvent = new ChangeEvent( this );


  /**
   * Create a new default ViewAspectAdapter.
   *
   * @param modelAspectId The ModelAspectId this instance handles.
   */
  protected ViewAspectAdapter( ModelAspectId modelAspectId )
  {
    // Leaves the edit rule, converter and mediator null. Without a converter the view value goes
    // to and from the model unchanged.
    this( modelAspectId, null, null, null );
  }

  protected ViewAspectAdapter( ModelAspectId modelAspectId, EditRule editRule, ViewValueConverter viewValueConverter, ModelEditMediator modelEditMediator )
  {
    // The id and the change support are set before setModelEditMediator runs, because that call
    // already hands this object to the mediator.
    this.modelAspectId = modelAspectId;
    
    this.changeEventSupport = new ChangeEventSupport( this );

    setEditRule( editRule );
    setViewValueConverter( viewValueConverter );
    setModelEditMediator( modelEditMediator );
  }


  /**
   * Is this view allowed to edit aspectValue?
   *
   * @return true if conditions are met to perform an edit
   */
  public abstract boolean    isEditable();


  /**
   * Enables or disables editing of aspectValue. Can be used
   * to enable or disable the view.
   * The actual implementation of this setter depends on the
   * specific view in question.
   *
   * @param enabled true if edits to aspectValue are enabled
   */
  public abstract void   setEditable( boolean enabled );


  /**
   * Get the UI component that this adapter controls. So that we
   * can mediate modelchanges left-and-right, we must know which
   * component relates to this view.
   *
   * @return UI component providing the view on the model
   */
  public abstract Component  getViewComponent();


  /**
   * Get the aspectValue under control of this view.
   * The aspect value is presented here in View (presenation)
   * Class representation, NOT ModelAspectAdapter class
   * representation.
   *
   * @return value under control of this view
   */
  public abstract Object     getViewAspectValue();


  /**
   * Get the aspectValue as a String.
   *
   * @return View aspectValue as String
   */
  public abstract String     getViewAspectStringValue();


  /**
   * Set the aspectValue under control of this view
   * The aspect value is presented here in View (presenation) Class
   * representation, NOT ModelAspectAdapter class representation.
   *
   * @param viewAspectValue new value under control of this view
   */
  protected abstract void       setViewAspectValue( Object viewAspectValue ) throws IllegalArgumentException;


  /**
   * Set the aspectValue under control of this view as String.
   * ViewAspectAdapter implementations must ensure that the correct
   * model value will result.
   *
   * @param viewAspectStringValue new value under control of this view, represented as String object.
   */
  protected abstract void       setViewAspectStringValue( String viewAspectStringValue ) throws IllegalArgumentException;


  /**
   * Get the model aspect value that serves the aspectValue under control of this view.
   * The view value is converted to the model representation by the
   * ViewValueConverter, if one is set.
   *
   * @return new model value under control of this view
   */
  public Object  getModelAspectValue() throws ViewValueConversionException
  {
    Object value = null;
    try
    {
      // Any failure of the view getter, checked or not, is wrapped, so callers only see
      // ViewValueConversionException tagged with this aspect.
      value = getViewAspectValue();
    }
    catch( Exception e )
    {
      throw new ViewValueConversionException( e, getModelAspectId() );
    }

    ViewValueConverter cv = getViewValueConverter();
    if ( null != cv )
    {
      // We are assuming 2-way type converters!
      if ( !cv.isViewValueToModelSupported() )
      {
        // A converter that cannot convert from view to model is an error; the view value is not
        // passed through as is.
        throw new ViewValueConversionException( "View value to Model value conversion not supported", getModelAspectId() );
      }
      try
      {
        value = cv.viewValueToModel( value );
      }
      catch( ViewValueConversionException e )
      {
        // The converter does not know which aspect it serves, so the id is filled in here before
        // rethrowing.
        e.setModelAspectId( getModelAspectId() );
        throw e;
      }
    }

    return value;
  }


  /**
   * Set the model aspect value that serves the aspectValue under control of this view.
   * NOTE: The parameter modelAspectValue should be in the model
   * representation; it is converted to the view representation by the
   * ViewValueConverter, if one is set.
   *
   * @param modelAspectValue new value under control of this view, in model representation.
   */
  public void    setModelAspectValue( Object modelAspectValue ) throws ViewValueConversionException
  {
    // Remember the model value so makeUndoableModelAspectEdit() can compare against it.
    this.oldModelAspectValue = modelAspectValue;

    // The old value is already stored at this point, so it stays updated even when the conversion
    // below fails.
    ViewValueConverter cv = getViewValueConverter();
    try
    {
      if ( null == cv )
      {
        setViewAspectValue( modelAspectValue );
      }
      else
      {
        // String views go through setViewAspectStringValue. The converter must then return a
        // String, or the cast throws a ClassCastException, which is not wrapped.
        if ( cv.getViewClass() == String.class )
        {
          // A null model value shows as the empty string, and the converter is never asked to
          // convert null.
          String str = "";
          if ( null != modelAspectValue )
          {
            str = (String)cv.modelValueToView( modelAspectValue );
          }
          setViewAspectStringValue( str );
        }
        else
        {
          // For other view classes a null model value is handed to the converter as is.
          setViewAspectValue( cv.modelValueToView( modelAspectValue ));
        }
      }
    }
    catch( ViewValueConversionException e )
    {
      // Tagged with this aspect the same way as in getModelAspectValue.
      e.setModelAspectId( getModelAspectId() );
      throw e;
    }
  }


  public ModelAspectId getModelAspectId( )
  {
    return modelAspectId;
  }

  public EditRule getEditRule()
  {
    return this.editRule;
  }

  public void setEditRule( EditRule editRule )
  {
    this.editRule = editRule;
  }

  public ViewValueConverter getViewValueConverter()
  {
    return this.viewValueConverter;
  }

  public void setViewValueConverter( ViewValueConverter viewValueConverter )
  {
    this.viewValueConverter = viewValueConverter;
  }

  public ModelEditMediator getModelEditMediator()
  {
    return this.modelEditMediator;
  }

  public void setModelEditMediator( ModelEditMediator modelEditMediator )
  {
    // The adapter detaches from the previous mediator first, so it is registered with at most one.
    // Passing null only detaches. Passing the current mediator removes and re-adds this adapter.
    if ( this.modelEditMediator != null )
    {
      this.modelEditMediator.removeViewAspectAdapter( this );
    }
    this.modelEditMediator = modelEditMediator;
    if ( this.modelEditMediator != null )
    {
      this.modelEditMediator.addViewAspectAdapter( this );
    }
  }


  public UndoableModelAspectEdit  makeUndoableModelAspectEdit( ModelObjectAdapter modelObjectAdapter ) throws ViewValueConversionException
  {
    // Reads the current view value through the converter, so conversion errors surface here.
    Object newModelAspectValue = getModelAspectValue();
    // Compared by value: an equal but distinct value, such as a freshly parsed Integer, is unchanged.
    if ( newModelAspectValue == this.oldModelAspectValue
         || ( newModelAspectValue != null && newModelAspectValue.equals( this.oldModelAspectValue ) ) )
    {
      // Null means there is nothing to undo, so callers must check before posting.
      return null;
    }

    // Presentation name example: an aspect id named price gives "changed price".
    return new UndoableModelAspectEdit( "changed " + this.modelAspectId, modelObjectAdapter
                                          , this.modelAspectId, this.oldModelAspectValue, newModelAspectValue );
  }


  /**
   * @return previous model value of this adapter
   */
  protected Object   getOldModelAspectValue()
  {
    return this.oldModelAspectValue;
  }

  /**
   * Registers a listener that is notified whenever this view signals a change.
   *
   * @param changeListener the listener to add
   * @see ChangeListener
   */
  public void addChangeListener( ChangeListener changeListener )
  {
    this.changeEventSupport.addChangeListener( changeListener );
  }


  /**
   * Removes changeListener from list changeEventSupport
   *
   * @param changeListener see changeListener
   */
  public void removeChangeListener( ChangeListener changeListener )
  {
    this.changeEventSupport.removeChangeListener( changeListener );
  }

  /** Invokes all change listeners. */
  protected void fireChangeEvent()
  {
    // The same ChangeEvent instance, with this adapter as source, is reused for every
    // notification.
    this.changeEventSupport.fireChangeEvent( this.changeEvent );
  }


  public void addUndoableEditListener( UndoableEditListener l )
  {
    // The support is created on the first listener only. Removing and firing do nothing until
    // then.
    if ( null == this.undoableEditSupport )
    {
      this.undoableEditSupport = new UndoableEditSupport( this );
    }
    this.undoableEditSupport.addUndoableEditListener( l );
  }

  public void removeUndoableEditListener( UndoableEditListener l )
  {
    if ( null != this.undoableEditSupport )
    {
      this.undoableEditSupport.removeUndoableEditListener( l );
    }
  }

  /** Invokes all undoableEdit listeners. */
  protected void fireUndoableEditEvent( UndoableEdit e )
  {
    // If no listener was ever added, the edit is dropped silently.
    if ( null != this.undoableEditSupport )
    {
      this.undoableEditSupport.postEdit( e );
    }
  }
}
