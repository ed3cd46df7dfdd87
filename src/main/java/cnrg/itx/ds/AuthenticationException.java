/*
 * Thrown by DirectoryService when an operation is called before its stub reports an authenticated
 * session.
 */
package cnrg.itx.ds;

public class AuthenticationException extends DirectoryServiceException {
  
  public AuthenticationException(String msg) { super(msg); }
}
