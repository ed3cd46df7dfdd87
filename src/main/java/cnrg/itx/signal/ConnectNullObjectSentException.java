package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The ConnectNullObjectSentException is used in signaling when a null
 * packet is about to be sent to a remote peer </p>
 */

public class ConnectNullObjectSentException extends ConnectException {
  /**
   * Constructs a ConnectNullObjectSentException with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param     message The String that contains a detailed message
   */
  public ConnectNullObjectSentException(String message) {
    super(message);
  }
}
