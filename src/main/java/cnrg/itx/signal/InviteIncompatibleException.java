package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p>Designed to detect issues with incompatible interface - ie: can't talk between phone and desktop.</p>
 *
 */
public class InviteIncompatibleException extends InviteException {
  /**
   * Constructs an <code>InviteIncompatibleException</code> with a detail message.
   * @param message the detail message
   */
  public InviteIncompatibleException(String message) {
    super(message);
  }
}
