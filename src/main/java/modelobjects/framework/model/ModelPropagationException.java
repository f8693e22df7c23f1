package modelobjects.framework.model;

import modelobjects.util.WrapperException;

/**
 * A ModelPropagationException is thrown when propagating a model
 * change fails. It may wrap the underlying exception, so that
 * callers deal with one type of exception from this framework.
 */
public class ModelPropagationException extends WrapperException
{
  public ModelPropagationException( String message )
  {
    super( message );
  }

  public ModelPropagationException( Throwable rootCause )
  {
    super( rootCause );
  }

  /**
   * Keeps both a caller-supplied message and the underlying cause, not just one of them.
   */
  public ModelPropagationException( String message, Throwable rootCause )
  {
    super( message, rootCause );
  }
}
