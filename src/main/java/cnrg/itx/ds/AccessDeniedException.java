/*
 * Error type declared by many DirectoryService operations; it adds only its own type to
 * DirectoryServiceException's message constructor.
 */
package cnrg.itx.ds;

public class AccessDeniedException extends DirectoryServiceException {
    public AccessDeniedException(String msg) { super(msg); }
}
