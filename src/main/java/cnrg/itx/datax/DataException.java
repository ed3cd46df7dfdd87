package cnrg.itx.datax;

import cnrg.itx.ITXException;

/**
 * Raised when data cannot be exchanged: a device or channel error, or
 * properties that cannot be merged.
 */
public class DataException extends ITXException
{
	/**
	 * Creates a new <code>DataException</code> with a detail message.
	 * @param msg the detail message
	 */
	public DataException(String msg)
	{
		super(msg);
	}
}
