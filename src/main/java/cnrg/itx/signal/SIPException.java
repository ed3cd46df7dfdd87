package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The SIPException class is used to signal a SIP request that cannot be
 * read or is not supported </p>
 */
public class SIPException extends DesktopSignalingException {
  /**
   * Constructs a <code>SIPException</code> with a detail message.
   * @param message the detail message
   */
  public SIPException(String message) {
    super(message);
  }
}
