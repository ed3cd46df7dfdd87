package cnrg.itx.signal;

/**
 * <p>Title: ITX</p>
 */

/**
 * The DesktopSignalingServerException is a DesktopSignalingException that is
 * used for errors of the DesktopSignalingServer
 */

class DesktopSignalingServerException extends DesktopSignalingException {
  /**
   * Constructs a DesktopSignalingServerException with the specified detail message.
   * A detail message is a String that describes this particular exception.
   * @param     message The String that contains a detailed message
   */
  public DesktopSignalingServerException(String message) {
    super(message);
  }
}
