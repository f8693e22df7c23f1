package modelobjects.framework.model;

/**
 * Helper to handle non-existence of attribute fields in
 * context of {@link ModelDescriptor}.
 */

public class NoSuchAspectException extends RuntimeException
{
  /**
   * Unchecked, so callers need not catch it even where methods declare it.
   */
  public NoSuchAspectException()
  {
    super();
  }

  /**
   * Construct exception message with details.
   * @param details exception details
   */
  public NoSuchAspectException( String details )
  {
    super( details );
  }
}
