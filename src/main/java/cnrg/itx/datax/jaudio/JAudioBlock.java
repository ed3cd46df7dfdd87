package cnrg.itx.datax.jaudio;

/**
 * This class is used to contain the audio data to and from a an audio device.
 * These objects will be pushed down to the wave API level, thus some
 * synchronization is needed.It is akin to a struct in C/C++.
 *
 */
public class JAudioBlock extends QueueElement
{
    /**
     * Link for chaining blocks via setNext and getNext; it is separate from the queue link
     * inherited from QueueElement.
     */
    private JAudioBlock jabNext = null;
    private byte[] data;
    private int desiredLength = 0;
    /**
     * Compared by the message thread with param2 of WOM_DONE or WIM_DATA to confirm that the
     * popped block is the one completed.
     */
    protected int wpHeader = 0;
    private int wpData = 0;
    private boolean used = false;
    private boolean finished = false;
    /**
     * Transient locks are null after deserialization, which is why each locking method recreates
     * them before use.
     */
    private transient Object finishedLock = new Object();
    private transient Object usedLock = new Object();

    private native void freeN();
    private native void copyDataN();

    /**
     * Shared by the public constructors and by clone; it leaves data null and the header at zero.
     */
    private JAudioBlock()
    {
        // protect the header created by Windows
        wpHeader = 0;
        data = null;
    }

    /**
     * Constructs a new JAudioBlock instance given a byte array to be
     * used in playback to an audio device.
     * @param data the playback data to be transferred to the audio device
     * @exception JAudioException thrown if the byte array is <code>null</code> or has length <= 0
     */
    public JAudioBlock( byte[] data ) throws JAudioException
    {
        this();
        // Null and zero-length arrays are rejected, so a playback block always carries at least
        // one byte.
        if ( data != null && data.length != 0 )
        {
            this.data = data;
        }
        else
            throw new JAudioException("JAudioBlock must be non-null and positive length");
    }

    /**
     * Constructs a new JAudioBlock instance given a desired length (size in bytes)
     * used during audio recording.
     * @param desiredLen the desired length as a number of bytes
     * @exception JAudioException thrown if the length is <= 0
     */
    public JAudioBlock( int desiredLen ) throws JAudioException
    {
        this();
        // For recording, data stays null until markAsFinished allocates desiredLength bytes.
        if ( desiredLen > 0 )
            desiredLength = desiredLen;
        else
            throw new JAudioException( "JAudioBlock must have a positive length" );
    }

    /**
     * <code>wait()</code>s until this block is marked as finished.
     * This sort of waiting can be a simplifier in audio recording
     * and playback, i.e. a file recording loop.
     */
    public void waitUntilFinished() throws InterruptedException
    {
        if ( finishedLock == null )
            finishedLock = new Object();

        synchronized( finishedLock )
        {
            // Returns at once if the block already finished; otherwise it sleeps until
            // markAsFinished calls notifyAll.
            while ( !finished )
            {
                finishedLock.wait();
            }
        }
    }

    /**
     * Sort of a link from one block to another,
     * to be used in audio recording such as file recording.
     */
    public void setNext( JAudioBlock next )
    {
        jabNext = next;
    }

    /**
     * Returns the next &quot;linked&quot; JAudioBlock instance.
     */
    public JAudioBlock getNext()
    {
        return jabNext;
    }

    /**
     * SHOULD BE CALLED BY INSIDE LOCK
     * @return whether or not this block is being used for input
     */
    protected boolean grabUsedInLock()
    {
        if ( usedLock == null )
            usedLock = new Object();
        synchronized( usedLock )
        {
            // Only an unused block can be claimed. Claiming clears finished so a later
            // waitUntilFinished blocks until this new completion.
            if ( !used )
            {
                finished = false;
                used = true;
            }
            else
                return false;
        }
        return true;
    }

    /**
     * @return the data in this block
     */
    public byte[] getData()
    {
        return data;
    }

    /**
     * Sets the playback data used by this block.
     */
    public void setData( byte[] data )
    {
        this.data = data;
    }

    /**
     * Should be called by the <code>JAudioMessageThread</code>, this
     * will mark the block as finished and <code>notifyAll()</code>
     * those waiting for this block.
     * @see JAudioMessageThread
     */
    protected void markAsFinished()
    {
        if ( finishedLock == null )
            finishedLock = new Object();
        synchronized( finishedLock )
        {
            // Recording blocks have no array until completion, so one of desiredLength bytes is
            // allocated before the native copy fills it.
            if ( data == null )
                data = new byte[ desiredLength ];
            // The copy and free run before finished is set and waiters are woken, so woken threads
            // see the data already in place.
            copyDataN();
            freeN();
            finished = true;
            used = false;
            finishedLock.notifyAll();
        }
    }

    /**
     * @return whether or not this block is being used for output
     */
    protected boolean grabUsedOutLock()
    {
        if ( usedLock == null )
            usedLock = new Object();
        synchronized( usedLock )
        {
            // A block built from a length alone has no data and cannot be played until setData
            // supplies some.
            if ( used || data == null )
            {
                return false;
            }
            else
                finished = false;
            used = true;
            return true;
        }
    }

    /**
     * Utility function to provide a copy of this block. Note that <b>this is a
     * &quot;shallow&quot; copy.</b> Only the data reference and the desired
     * length are copied; the data array itself is shared, not duplicated.
     */
    public Object clone()
    {
        // Only data and desiredLength are carried over; header, used and finished start at their
        // defaults, so the copy is unused.
        JAudioBlock newBlock = new JAudioBlock();
        newBlock.data = data;
        newBlock.desiredLength = desiredLength;
        return newBlock;
    }
}
