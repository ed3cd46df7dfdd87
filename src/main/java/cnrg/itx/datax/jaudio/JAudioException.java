package cnrg.itx.datax.jaudio;

import cnrg.itx.datax.DataException;

/**
*
* This will be the parent exception for any problems.
*
*/
public class JAudioException extends DataException
{
    /**
     * Carries only a message. Handlers for DataException also catch it.
     */
    public JAudioException( String msg )
    {
        super( msg );
    }
}
