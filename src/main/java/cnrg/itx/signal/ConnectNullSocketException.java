package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The ConnectNullSocketException is used to signal an error that occured while
 * attempting to send a signal over a null socket</p>
 */

public class ConnectNullSocketException extends ConnectException {
  /**
   * Constructs a ConnectNullSocketException with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param     message The String that contains a detailed message
   */
  public ConnectNullSocketException(String message) {
    super(message);
  }
}
