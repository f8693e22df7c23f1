package modelobjects.framework.model;

import java.beans.PropertyDescriptor;
import java.beans.PropertyVetoException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import modelobjects.util.WrapperRuntimeException;

/**
 * ModelAspectAdapter for properties in a bean.
 */

public class JavaBeanPropertyAdapter extends ModelAspectAdapter
{
  private Method getterMethod;
  private Method setterMethod;

  public JavaBeanPropertyAdapter( PropertyDescriptor pd )
  {
    // Ids are interned by name, so descriptors with a property of the same name share one
    // ModelAspectId.
    super( ModelAspectId.forName( pd.getName() ), pd.getPropertyType() );
    // Either method is null when the bean has no getter or no setter for this property.
    this.getterMethod = pd.getReadMethod();
    this.setterMethod = pd.getWriteMethod();
  }

  /**
   * True if this aspect is read-only (ie: has no setter method).
   * @return true if aspect is read-only
   */
  public boolean isReadonlyAspect()
  {
    return this.setterMethod == null;
  }

  /**
    * Apply the getter method to obtain the aspect value.
    *
    * @param uniqueInstance the Object instance
    * @param modelObjectAdapter the ModelObjectAdapter
    * @return property value obtained
    */
  protected Object  getAspectValue( Object uniqueInstance, ModelObjectAdapter modelObjectAdapter )
  {
    try
    {
      return this.getterMethod.invoke( uniqueInstance );
    }
    catch( IllegalAccessException e )
    {
      throw new WrapperRuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      // The getter's own exception is wrapped, not the reflection wrapper around it.
      throw new WrapperRuntimeException( e.getTargetException() );
    }
  }



  /**
   * Apply the setter method to set the aspect value.
   *
   * @param uniqueInstance  the Object instance
   * @param aspectValue the new aspect value
   * @param modelObjectAdapter the ModelObjectAdapter
   * @throws PropertyVetoException if the setter did throw one
   * @throws UnsupportedOperationException if no setter is available for this aspect
   * @throws IllegalArgumentException if case aspectValue was not recognized by setter
   */
  protected void setAspectValue( Object uniqueInstance, Object aspectValue, ModelObjectAdapter modelObjectAdapter ) throws PropertyVetoException, IllegalArgumentException, UnsupportedOperationException
  {
    if ( this.setterMethod == null )
    {
      throw new UnsupportedOperationException( "setAspectValue: " + getModelAspectId() );
    }
    try
    {
      // A value of the wrong type makes invoke throw IllegalArgumentException, which passes
      // through unwrapped as declared.
      this.setterMethod.invoke( uniqueInstance, aspectValue );
    }
    catch( IllegalAccessException e )
    {
      throw new WrapperRuntimeException( e );
    }
    catch( InvocationTargetException e )
    {
      Throwable t = e.getTargetException();
      // Vetoes are rethrown as themselves so callers can catch PropertyVetoException. Any other
      // setter failure is wrapped in an unchecked exception.
      if ( t instanceof PropertyVetoException )
      {
        throw (PropertyVetoException)t;
      }
      else
      {
        throw new WrapperRuntimeException( t );
      }
    }
  }
}
