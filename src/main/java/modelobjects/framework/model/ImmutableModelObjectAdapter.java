/*
 * Holds a model object that can be swapped through setModel but whose aspects cannot be written,
 * since setAspectValue always throws; the model stays null until setModel accepts one.
 */
package modelobjects.framework.model;

/**
 * ModelObjectAdapter whose model object can be replaced, but
 * whose aspect values cannot be set.
 */

public class ImmutableModelObjectAdapter extends ModelObjectAdapter
{
  public ImmutableModelObjectAdapter( ModelDescriptor modelDescriptor )
  {
    super( modelDescriptor );
  }

  public void setModel( Object modelObject )
  {
    // A null model fails isInstance, so it is rejected like a wrong type.
    if ( modelDescriptor.getModelType().isInstance( modelObject ))
    {
      this.modelObject = modelObject;
      // Annotation values belong to the replaced model, so they are dropped.
      annotationValues = null;
    }
    else
    {
      throw new IllegalArgumentException( "model is not an instance of " + modelDescriptor.getModelType() );
    }
  }

  public synchronized  void    setAspectValue( ModelAspectId id, Object aspectValue )
  {
    throw new UnsupportedOperationException( "setAspectValue on ImmutableModelObjectAdapter" );
  }
}
