/*
 * Base for model aspects that can only be read: subclasses supply getAspectValue, while
 * isReadonlyAspect reports true and every write throws UnsupportedOperationException naming the
 * aspect id.
 */
package modelobjects.framework.model;

import java.beans.PropertyVetoException;

/**
 * Makes it easier to derive model aspect adapters that have no setter.
 */

public abstract class ReadonlyModelAspectAdapter extends ModelAspectAdapter
{
  protected ReadonlyModelAspectAdapter( ModelAspectId modelAspectId, Class modelAspectType )
  {
    super( modelAspectId, modelAspectType );
  }

  public  boolean   isReadonlyAspect()
  {
    return true;
  }

  protected void  setAspectValue( Object uniqueInstance, Object aspectValue, ModelObjectAdapter modelObjectAdapter ) throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
  {
    // ModelObjectAdapter.setAspectValue reaches this throw for such aspects, so the failure passes
    // to its caller.
    throw new UnsupportedOperationException( "ReadonlyModelAspectAdapter " + getModelAspectId() );
  }
}
