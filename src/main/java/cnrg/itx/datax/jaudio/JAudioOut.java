package cnrg.itx.datax.jaudio;

/**
 * This class is used to control output to an internal speaker
 * regardless if it is embedded or a set with a cord from the back (audio out).
 *
 * @see        JAudioIn
 */
public class JAudioOut
{
    protected JAudioDevice device;
    protected Queue blockQueue;

    public void stop() throws JAudioException
    {
        stopN();
        device.checkError();
    }

    /**
     * @param block A reference to the <code>JAudioBlock</code> object
     * that contains the actual data that will be played back.
     * @exception JAudioException thrown if any problems occur.
     */
    public void putBlock( JAudioBlock block ) throws JAudioException
    {
        // The block is claimed first, so a block already in flight or lacking data is refused
        // before anything is queued.
        if ( !block.grabUsedOutLock() )
            throw new JAudioException( "Block is already in use, can't do output" );
        // Pushed before the native call so the WOM_DONE handler finds the block at the queue head,
        // in submission order.
        blockQueue.Push( block );
        putBlockN( block );
        device.checkError();
    }

    private native void stopN();

    protected JAudioOut( JAudioDevice dev )
    {
        device = dev;
        blockQueue = new Queue();
    }

    private native void putBlockN( JAudioBlock block );

    /**
     * This method starts the output service.
     * @exception JAudioException if there is an error on the native side
     */
    public void start() throws JAudioException
    {
        startN();
        device.checkError();
    }

    /**
     * Native method that starts the Windows Wave output.
     */
    private native void startN();
}
