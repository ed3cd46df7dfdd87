package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The InviteException class is used to signal initial connection errors </p>
 *
 */
public class InviteException extends DesktopSignalingException {
  /**
   * Constructs an <code>InviteException</code> with a detail message.
   * @param message the detail message
   */
  public InviteException(String message) {
    super(message);
  }
}
