package cnrg.itx.ds;

/**
 * RecordNotFoundException is used when a particular record cannot be located in
 * the database.
 * 
 * <p>
 * Title: ITX
 * </p>
 * <p>
 * Description: a simple implementation of a particular exception
 * </p>
 * 
 */
public class RecordNotFoundException extends cnrg.itx.ds.DirectoryServiceException
{
   /**
    * Creates new <code>RecordNotFoundException</code> with a detail
    * message.
    */
   public RecordNotFoundException( String msg)
   {
      super( msg);
   }
}
