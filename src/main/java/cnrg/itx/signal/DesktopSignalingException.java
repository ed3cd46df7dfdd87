package cnrg.itx.signal;

import cnrg.itx.ITXException;

/**
 * <p>Title: ITX</p>
 *
 * <p> The DesktopSignalingException class is the base class for exceptional
 * cases that can occur during an ITX signaling instance. </p>
 */

public class DesktopSignalingException extends ITXException {
  /**
   * Constructs an <code>DesktopSignalingException</code> with a detail
   * message.
   * @param s the detail message
   */
  public DesktopSignalingException(String s) {
    super(s);
  }
}
