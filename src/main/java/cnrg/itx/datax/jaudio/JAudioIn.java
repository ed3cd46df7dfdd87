package cnrg.itx.datax.jaudio;

/**
 * This class is used to control input from an audio device. This includes but is not limited to Microphones and Line-In's.
 *
 * @see        JAudioOut
 */
public class JAudioIn
{
    protected JAudioDevice device;
    protected Queue blockQueue;

    public void stop() throws JAudioException
    {
        stopN();
        device.checkError();
    }

    private native void stopN();

    protected JAudioIn( JAudioDevice dev )
    {
        device = dev;
        blockQueue = new Queue();
    }

    /**
     * This method starts the input service.
     * @exception JAudioException if there is an error on the native side
     */
    public void start() throws JAudioException
    {
        startN();
        device.checkError();
    }

    /**
     * Native method that starts the Windows Wave input.
     */
    private native void startN();

    /**
     * @param block A reference to the <code>JAudioBlock</code> object
     * that will be filled with recorded data.
     * @exception JAudioException thrown if any problems occur.
     */
    public void addBlock( JAudioBlock block ) throws JAudioException
    {
        // The block is claimed before queueing, so a block already in flight cannot be queued
        // twice.
        if ( !block.grabUsedInLock() )
            throw new JAudioException( "Block is already being used, can't do input" );
        // Pushed before the native call so that the completion message finds the block in the
        // queue. The message thread pops blocks in push order.
        blockQueue.Push( block );
        addBlockN( block );
        device.checkError();
    }

    private native void addBlockN( JAudioBlock block );
}
