package org.cynovik.memory;

/**
 * An exception occurs when referencing counting.
 *
 */
public class ReferenceCounterException extends RuntimeException {

  /** @see Serializable */
  private static final long serialVersionUID = -7455782173066787924L;

  /**
   * Constructor.
   */
  public ReferenceCounterException() {
    super();
  }

  /**
   * Constructor.
   * @param s message string
   */
  public ReferenceCounterException(String s) {
    super(s);
  }

  /**
   * Constructor.
   * @param cause
   */
  public ReferenceCounterException(Throwable cause) {
    // ReferenceCounter uses this to wrap reflection failures, such as a missing copy constructor,
    // as an unchecked exception.
    super(cause);
  }

  /**
   * Constructor.
   * @param message message string
   * @param cause
   */
  public ReferenceCounterException(String message, Throwable cause) {
    super(message, cause);
  }
}
