package modelobjects.framework;

import modelobjects.framework.model.ModelAspectId;
import modelobjects.util.WrapperException;

/**
 * A ViewValueConversionException.
 * <p>This helper class is used by ViewAspectAdapter implementations, to throw an
 * exception whenever a view cannot provide
 * - upon requests to provide its current view value, or
 * - when setting a new view value, could not cope with this value.
 * Whilst this is typically derived from a class cast exception
 * or an unparsable number, this exception carries the
 * {@link ModelAspectId} of the view involved, which is included
 * in the message when set.
 *
 */
public class ViewValueConversionException extends WrapperException
{
  private ModelAspectId m_id;

  public ViewValueConversionException( String message )
  {
    super( message );
  }

  public ViewValueConversionException( String message, ModelAspectId id )
  {
    super( message );
    setModelAspectId( id );
  }

  public ViewValueConversionException( Throwable rootCause, ModelAspectId id )
  {
    super( rootCause );
    setModelAspectId( id );
  }

  /**
   * Public so that code rethrowing a converter's exception can attach the aspect being converted.
   * A later call overwrites the id.
   */
  public void setModelAspectId( ModelAspectId id )
  {
    m_id = id;
  }
  public ModelAspectId getModelAspectId()
  {
    return m_id;
  }

  public String getMessage()
  {
    // Example: message "not a number" with aspect id price gives "not a number, price". A null
    // message gives "null, price".
    StringBuffer sbuf = new StringBuffer();
    String msg = super.getMessage();
    sbuf.append( msg != null ? msg : "null" );
    if ( getModelAspectId() != null ) sbuf.append( ", " ).append(  getModelAspectId().toString() );
    return sbuf.toString();
  }

}
