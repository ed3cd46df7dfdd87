package cnrg.itx.ds;

/**
 * RecordAlreadyExistsException is used when a record already exists in the
 * database.
 * 
 * <p>
 * Title: ITX
 * </p>
 * <p>
 * Description: a simple implementation of a particular
 * RecordAlreadyExistsException
 * </p>
 * 
 */
public class RecordAlreadyExistsException extends cnrg.itx.ds.DirectoryServiceException
{
   /**
    * Creates new <code>RecordAlreadyExistsException</code> with a detail
    * message.
    */
   public RecordAlreadyExistsException( String msg)
   {
      super( msg);
   }
}
