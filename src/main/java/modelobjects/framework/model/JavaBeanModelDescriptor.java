package modelobjects.framework.model;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;


/**
 * ModelDescriptor whose aspects are the JavaBean properties of the model class.
 */

public class JavaBeanModelDescriptor extends ModelDescriptor
{
  public JavaBeanModelDescriptor( Class modelClass ) throws IntrospectionException
  {
    // Stopping at Object leaves out Object's own properties, such as class. The model class
    // becomes the edit type key, so forClass can find this descriptor.
    this( modelClass, Object.class, modelClass );
  }

  /**
   * Constructor.
   * @param modelClass the model class
   * @param firstExclude first class to exclude in BeanInfo introspection
   * @throws IntrospectionException
   */
  public JavaBeanModelDescriptor( Class modelClass, Class firstExclude ) throws IntrospectionException
  {
    this( modelClass, firstExclude, modelClass );
  }

  public JavaBeanModelDescriptor( Class modelClass, Object editTypeKey ) throws IntrospectionException
  {
    this( modelClass, Object.class, editTypeKey );
  }

  /**
   * Constructor.
   * @param modelClass the model class
   * @param firstExclude first class to exclude in BeanInfo introspection
   * @param editTypeKey the edit type key
   * @throws IntrospectionException
   */
  public JavaBeanModelDescriptor( Class modelClass, Class firstExclude, Object editTypeKey ) throws IntrospectionException
  {
    // The superclass constructor registers this descriptor before any aspect is added below.
    super( modelClass, editTypeKey );

    // Every bean property found by the Introspector (stopping at firstExclude) becomes an aspect.
    BeanInfo beanInfo = Introspector.getBeanInfo( modelClass, firstExclude );

    PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
    for ( PropertyDescriptor pd: propertyDescriptors )
    {
      Class propertyClass = pd.getPropertyType();
      // Every property becomes an aspect, including those without a setter. Their adapters then
      // refuse setAspectValue with UnsupportedOperationException.
      addModelAspectAdapter( new JavaBeanPropertyAdapter( pd ));
    }
  }
}
