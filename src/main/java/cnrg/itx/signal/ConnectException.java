package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The ConnectException class is the base class for errors that occur
 * while connecting to a remote peer </p>
 */

public class ConnectException extends DesktopSignalingException {
  /**
   * Constructs a ConnectException with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param     message the String that contains a detailed message
   */
  public ConnectException(String message) {
    super(message);
  }
}
