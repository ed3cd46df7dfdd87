package cnrg.itx;

/**
 * The checked base exception of the data exchange, directory service and
 * signaling packages.
 */
public class ITXException extends Exception {
  /**
   * Creates a new <code>ITXException</code> with a detail message.
   * @param msg the detail message
   */
  public ITXException(String msg) {
    super(msg);
  }
}
