package cnrg.itx.ds;

import cnrg.itx.ITXException;

/**
 * DirectoryServiceException is used to describe application specific errors that
 * happen during database access. This is a superclass of more specific errors
 * such as {@link RecordNotFoundException}.
 * 
 * <p>
 * Title: ITX
 * </p>
 * <p>
 * Description: a simple implementation of a generic DirectoryServiceException
 * </p>
 * 
 */

public class DirectoryServiceException extends ITXException {
  /**
   * Creates new <code>DirectoryServiceException</code> with a detail
   * message.
   */
  public DirectoryServiceException(String msg) {
    super(msg);
  }
}
