package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 *
 * <p> The ConnectFailedToOpenSocketException class is used to signal that an error
 * occured as a result of an attempt to open a socket to a remote peer </p>
 */

public class ConnectFailedToOpenSocketException extends ConnectException {
  /**
   * Constructs a ConnectFailedToOpenSocketException with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param     message The String that contains a detailed message
   */
  public ConnectFailedToOpenSocketException(String message) {
    super(message);
  }
}
