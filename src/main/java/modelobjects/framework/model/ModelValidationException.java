package modelobjects.framework.model;

import modelobjects.util.WrapperException;

/**
 * A ModelValidationException.
 * Thrown whenever a framework function detects that validity is at stake.
 */
public class ModelValidationException extends WrapperException
{
  public ModelValidationException( String message )
  {
    super( message );
  }

  public ModelValidationException( Throwable rootCause )
  {
    super( rootCause );
  }

  /**
   * Use when both an explanation and the failing cause should travel with the exception.
   */
  public ModelValidationException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
